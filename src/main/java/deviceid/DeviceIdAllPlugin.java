package deviceid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import oaid.IdentifierFetcher;
import oaid.OaidInitializer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeviceIdAllPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public static final String CHANNEL_NAME = "device_id_all";
    public static final String INSTANCE_UUID_KEY = "app_instance_uuid";
    public static final String NIL_UUID = "00000000-0000-0000-0000-000000000000";
    /**
     * This is the upper bound for the wait in fetchIdWithTimeout only. getOaid can take longer
     * because the fallback sources are tried after it.
     */
    public static final long TIMEOUT_MS = 2500L;
    public MethodChannel channel;

    @Nullable
    public Context appContext;
    @NotNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Runs the lookup and delivers its result or error on the main thread.
    public static void runAndReply(Function0 function0, DeviceIdAllPlugin deviceIdAllPlugin, MethodChannel.Result result) {
        Object invoke;
        // Catching Throwable means every call gets exactly one reply: either success with the
        // value (null included) or an error.
        try {
            invoke = function0.invoke();
        } catch (Throwable e) {
            deviceIdAllPlugin.mainHandler.post(() -> {
                replyError(result, e);
            });
            return;
        }
        deviceIdAllPlugin.mainHandler.post(() -> {
            result.success(invoke);
        });
    }

    public static void replyError(MethodChannel.Result result, Throwable th) {
        String message = th.getMessage();
        if (message == null) {
            // An exception without a message still produces a non-null error message.
            message = "Identifier lookup failed.";
        }
        result.error("identifier_lookup_failed", message, (Object) null);
    }

    public final void runAsync(MethodChannel.Result result, Function0<? extends Object> function0) {
        // A new thread is started for each call, because these lookups may block; the OAID wait
        // alone can last up to TIMEOUT_MS.
        new Thread(() -> {
            runAndReply(function0, this, result);
        }).start();
    }

    // Returns null for blank values and well-known placeholder identifiers.
    public final String normalizeId(String str) {
        String obj;
        String lowerCase;
        // Matching uses the trimmed, lower-cased value, but the trimmed original casing is
        // returned. For example, " AbC " gives "AbC" and " 0000000000000000 " gives null.
        if (str != null && (obj = StringsKt.trim(str).toString()) != null) {
            String str2 = obj.length() > 0 ? obj : null;
            if (str2 != null && (lowerCase = str2.toLowerCase(Locale.ROOT)) != null) {
                switch (lowerCase) {
                    case "000000000000000":
                        return null;
                    case "9774d56d682e549c":
                        return null;
                    case "0000000000000000":
                        return null;
                    case NIL_UUID:
                        return null;
                    default:
                        break;
                }
                return str2;
            }
        }
        return null;
    }

    // Prefers the given columns, then falls back to any column of the first row.
    public final String readFirstValue(Cursor cursor, List<String> list) {
        String normalizeId;
        // A null or empty cursor yields null. Only the first row is ever read, and the cursor
        // stays open for the caller to close.
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            // Columns are tried in list order. A missing column (index -1) or a placeholder value
            // moves on to the next name.
            int columnIndex = cursor.getColumnIndex(it.next());
            if (columnIndex < 0 || (normalizeId = normalizeId(cursor.getString(columnIndex))) == null) {
                continue;
            } else {
                return normalizeId;
            }
        }
        // This fallback scans every column by index, so with an empty list the first usable value
        // in the row is returned.
        int columnCount = cursor.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            String normalizeId2 = normalizeId(cursor.getString(i));
            if (normalizeId2 != null) {
                return normalizeId2;
            }
        }
        return null;
    }

    /**
     * Unlike normalizeId, placeholder identifiers pass through here; only null and blank become
     * null.
     */
    public final String trimToNull(String str) {
        String obj;
        if (str != null && (obj = StringsKt.trim(str).toString()) != null && obj.length() > 0) {
            return obj;
        }
        return null;
    }

    public final boolean isEmulator() {
        String lowerCase = Build.FINGERPRINT.toLowerCase(Locale.ROOT);
        String lowerCase2 = Build.MODEL.toLowerCase(Locale.ROOT);
        String lowerCase3 = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String lowerCase4 = Build.BRAND.toLowerCase(Locale.ROOT);
        String lowerCase5 = Build.DEVICE.toLowerCase(Locale.ROOT);
        String lowerCase6 = Build.PRODUCT.toLowerCase(Locale.ROOT);
        String lowerCase7 = Build.HARDWARE.toLowerCase(Locale.ROOT);
        // A single match is enough to mark an emulator. The generic prefix counts only when brand
        // and device both have it.
        if (!lowerCase.startsWith("generic") && !lowerCase.startsWith("unknown") && !lowerCase.contains("emulator") && !lowerCase2.contains("google_sdk") && !lowerCase2.contains("emulator") && !lowerCase2.contains("android sdk built for") && !lowerCase3.contains("genymotion")) {
            if (!lowerCase4.startsWith("generic") || !lowerCase5.startsWith("generic")) {
                if (!lowerCase6.equals("google_sdk") && !lowerCase6.contains("sdk") && !lowerCase6.contains("emulator")) {
                    if (lowerCase7.contains("goldfish") || lowerCase7.contains("ranchu")) {
                        return true;
                    }
                    return false;
                }
                return true;
            }
            return true;
        }
        return true;
    }

    public final boolean isRooted() {
        String str = Build.TAGS;
        // A build tagged test-keys counts as rooted before any file is checked.
        if (str != null && str.contains("test-keys")) {
            return true;
        }
        List<String> listOf = CollectionsKt.listOf(
                "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su", "/system/xbin/daemonsu",
                "/system/bin/.ext/.su", "/system/usr/we-need-root/su", "/cache/su", "/data/su", "/dev/su");
        if (!listOf.isEmpty()) {
            Iterator<String> it = listOf.iterator();
            while (it.hasNext()) {
                // A path that cannot be checked because of a SecurityException is skipped rather
                // than treated as root.
                try {
                    if (new File(it.next()).exists()) {
                        return true;
                    }
                } catch (SecurityException unused) {
                }
            }
        }
        return false;
    }

    public final String getDeviceName() {
        Context context = this.appContext;
        if (context == null) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                String trimToNull = trimToNull(Settings.Global.getString(context.getContentResolver(), "device_name"));
                if (trimToNull != null) {
                    return trimToNull;
                }
            }
            // Reached when the API 25+ read gave nothing, or on older releases. The Bluetooth name
            // is used only when device_name is absent or blank.
            String trimToNull2 = trimToNull(Settings.Global.getString(context.getContentResolver(), "device_name"));
            return trimToNull2 == null ? trimToNull(Settings.Secure.getString(context.getContentResolver(), "bluetooth_name")) : trimToNull2;
        } catch (RuntimeException unused) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public final String getAndroidId() {
        Context context = this.appContext;
        if (context != null) {
            return normalizeId(Settings.Secure.getString(context.getContentResolver(), "android_id"));
        }
        return null;
    }

    public final String getGoogleAdvertisingId() {
        Context context = this.appContext;
        if (context == null) {
            return null;
        }
        try {
            // The class is loaded by reflection, so the app runs without that library. A missing
            // class or any invocation failure returns null.
            Object invoke = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient").getMethod("getAdvertisingIdInfo", new Class[]{Context.class}).invoke(null, new Object[]{context});
            if (invoke == null) {
                return null;
            }
            Object invoke2 = invoke.getClass().getMethod("isLimitAdTrackingEnabled", new Class[0]).invoke(invoke, new Object[0]);
            boolean z = false;
            Boolean bool = invoke2 instanceof Boolean ? (Boolean) invoke2 : null;
            if (bool != null) {
                z = bool.booleanValue();
            }
            // When the user limits ad tracking, no id is returned. A flag that is not a Boolean
            // counts as not limited.
            if (z) {
                return null;
            }
            Object invoke3 = invoke.getClass().getMethod("getId", new Class[0]).invoke(invoke, new Object[0]);
            return normalizeId(invoke3 instanceof String ? (String) invoke3 : null);
        } catch (Throwable unused) {
            return null;
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public final String getImei() {
        Context context = this.appContext;
        if (context == null) {
            return null;
        }
        Object systemService = context.getSystemService("phone");
        TelephonyManager telephonyManager = systemService instanceof TelephonyManager ? (TelephonyManager) systemService : null;
        if (telephonyManager == null) {
            return null;
        }
        String str = null;
        // Without READ_PHONE_STATE granted, the telephony calls are never attempted.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            // getImei is available from API 26; older releases use getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                str = telephonyManager.getImei();
            } else {
                str = telephonyManager.getDeviceId();
            }
            return normalizeId(str);
        } catch (RuntimeException unused) {
            return null;
        }
    }

    // Tries each OAID source in turn until one yields a value.
    public final String getOaid() {
        Context context = this.appContext;
        if (context == null) {
            return null;
        }
        // Sources are tried in a fixed order and the first non-null value wins. The first step
        // alone can wait up to TIMEOUT_MS, so call this off the main thread.
        String fetchIdWithTimeout = fetchIdWithTimeout(context);
        if (fetchIdWithTimeout == null && (fetchIdWithTimeout = getHuaweiAdvertisingId(context)) == null && (fetchIdWithTimeout = getSettingsOaid(context)) == null && (fetchIdWithTimeout = getVivoOaid(context)) == null) {
            fetchIdWithTimeout = getMeizuOaid(context);
        }
        return fetchIdWithTimeout;
    }

    // Waits up to TIMEOUT_MS for the asynchronous lookup to report an id.
    public final String fetchIdWithTimeout(Context context) {
        try {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            Ref.ObjectRef<String> objectRef = new Ref.ObjectRef<>();
            IdentifierFetcher.fetch(context, new LookupCallback(objectRef, countDownLatch));
            // A timeout is not treated as an error: await simply returns false and whatever was
            // stored so far, usually null, is read. A callback that arrives later writes to a
            // reference nobody reads any more.
            countDownLatch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            return normalizeId(objectRef.element);
        } catch (Throwable unused) {
            return null;
        }
    }

    public final String getHuaweiAdvertisingId(Context context) {
        try {
            // The same limit-ad-tracking rule applies as in the Google lookup. Any reflection or
            // service failure returns null.
            Object invoke = AdvertisingIdClient.class.getMethod("getAdvertisingIdInfo", new Class[]{Context.class}).invoke(null, new Object[]{context});
            if (invoke == null) {
                return null;
            }
            Object invoke2 = invoke.getClass().getMethod("isLimitAdTrackingEnabled", new Class[0]).invoke(invoke, new Object[0]);
            boolean z = false;
            Boolean bool = invoke2 instanceof Boolean ? (Boolean) invoke2 : null;
            if (bool != null) {
                z = bool.booleanValue();
            }
            if (z) {
                return null;
            }
            Object invoke3 = invoke.getClass().getMethod("getId", new Class[0]).invoke(invoke, new Object[0]);
            return normalizeId(invoke3 instanceof String ? (String) invoke3 : null);
        } catch (Throwable unused) {
            return null;
        }
    }

    public final String getMeizuOaid(Context context) {
        Uri parse = Uri.parse("content://com.meizu.flyme.openidsdk/");
        // Passes "oaid" as the selection argument and reads column "value", then "id".
        return queryFirstValue(context, parse, new String[]{"oaid"}, CollectionsKt.listOf("value", "id"));
    }

    public final String getSettingsOaid(Context context) {
        try {
            return normalizeId(Settings.Global.getString(context.getContentResolver(), "oaid"));
        } catch (RuntimeException unused) {
            return null;
        }
    }

    public final String getVivoOaid(Context context) {
        Uri parse = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        // The selection arguments stay null; the column list is passed explicitly.
        return queryFirstValue(context, parse, null, CollectionsKt.listOf("value"));
    }

    // Queries a content provider and closes the cursor; any failure yields null.
    public final String queryFirstValue(Context context, Uri uri, String[] strArr, List<String> list) {
        try {
            // The query may return null; readFirstValue turns that into a null result.
            Cursor query = context.getContentResolver().query(uri, null, null, strArr, null);
            String readFirstValue;
            try {
                readFirstValue = readFirstValue(query, list);
            } catch (Throwable th) {
                // The cursor is closed before rethrowing, and the outer catch still turns the
                // failure into null.
                CloseableKt.closeFinally(query, th);
                throw th;
            }
            CloseableKt.closeFinally(query, (Throwable) null);
            return readFirstValue;
        } catch (Throwable unused) {
            return null;
        }
    }

    public final boolean preloadOaid() {
        Context context = this.appContext;
        // Initialization needs an Application. With any other context, or if initialize throws,
        // false is returned. A true result only means initialize returned normally.
        Application application = context instanceof Application ? (Application) context : null;
        if (application == null) {
            return false;
        }
        try {
            OaidInitializer.initialize(application);
            return true;
        } catch (Throwable unused) {
            return false;
        }
    }

    public final Map<String, Object> getDeviceInfo() {
        // The array size must match the 24 indices filled below, or an unfilled slot is left as a
        // null Pair.
        Pair[] pairArr = new Pair[24];
        pairArr[0] = TuplesKt.to("platformName", "android");
        pairArr[1] = TuplesKt.to("operatingSystemName", "Android");
        pairArr[2] = TuplesKt.to("operatingSystemVersion", trimToNull(Build.VERSION.RELEASE));
        pairArr[3] = TuplesKt.to("deviceName", getDeviceName());
        pairArr[4] = TuplesKt.to("deviceManufacturer", trimToNull(Build.MANUFACTURER));
        pairArr[5] = TuplesKt.to("deviceBrand", trimToNull(Build.BRAND));
        pairArr[6] = TuplesKt.to("deviceModel", trimToNull(Build.MODEL));
        pairArr[7] = TuplesKt.to("deviceProduct", trimToNull(Build.PRODUCT));
        pairArr[8] = TuplesKt.to("deviceHardware", trimToNull(Build.HARDWARE));
        // isEmulator is evaluated twice, but Build fields are fixed for the process, so the two
        // flags are always opposite.
        pairArr[9] = TuplesKt.to("isPhysicalDevice", Boolean.valueOf(!isEmulator()));
        pairArr[10] = TuplesKt.to("isSimulator", Boolean.valueOf(isEmulator()));
        pairArr[11] = TuplesKt.to("isRooted", Boolean.valueOf(isRooted()));
        // iOS-only keys are kept with null or fixed values so the map has the same keys on every
        // platform.
        pairArr[12] = TuplesKt.to("isJailbroken", null);
        pairArr[13] = TuplesKt.to("androidSdkInt", Integer.valueOf(Build.VERSION.SDK_INT));
        pairArr[14] = TuplesKt.to("androidBoard", trimToNull(Build.BOARD));
        pairArr[15] = TuplesKt.to("androidBootloader", trimToNull(Build.BOOTLOADER));
        pairArr[16] = TuplesKt.to("androidBuildId", trimToNull(Build.ID));
        pairArr[17] = TuplesKt.to("androidBuildDisplay", trimToNull(Build.DISPLAY));
        pairArr[18] = TuplesKt.to("androidBuildFingerprint", trimToNull(Build.FINGERPRINT));
        pairArr[19] = TuplesKt.to("androidBuildHost", trimToNull(Build.HOST));
        pairArr[20] = TuplesKt.to("androidBuildTags", trimToNull(Build.TAGS));
        pairArr[21] = TuplesKt.to("androidBuildType", trimToNull(Build.TYPE));
        pairArr[22] = TuplesKt.to("androidBuildUser", trimToNull(Build.USER));
        String[] strArr = Build.SUPPORTED_ABIS;
        ArrayList arrayList = new ArrayList();
        for (String str : strArr) {
            String trimToNull = trimToNull(str);
            if (trimToNull != null) {
                arrayList.add(trimToNull);
            }
        }
        // Blank ABI names are dropped, and an empty result is sent as null rather than as an empty
        // list.
        if (arrayList.isEmpty()) {
            arrayList = null;
        }
        pairArr[23] = TuplesKt.to("androidSupportedAbis", arrayList);
        return MapsKt.mapOf(pairArr);
    }

    public final Map<String, Object> getAllDeviceIdentifiers() {
        // The device info is copied so identifier keys can be added. putAll replaces any duplicate
        // key.
        Map<String, Object> mutableMap = MapsKt.toMutableMap(getDeviceInfo());
        // This map includes getOaid and the ad-id lookups, which block, so the channel only calls
        // it through runAsync. bestEffortDeviceId is the same value as androidId.
        mutableMap.putAll(MapsKt.mapOf(
            TuplesKt.to("bestEffortDeviceId", getAndroidId()),
            TuplesKt.to("androidId", getAndroidId()),
            TuplesKt.to("androidImei", getImei()),
            TuplesKt.to("appInstanceUuid", getAppInstanceUuid()),
            TuplesKt.to("iosUdid", null),
            TuplesKt.to("androidOaid", getOaid()),
            TuplesKt.to("iosIdfa", null),
            TuplesKt.to("androidGaid", getGoogleAdvertisingId()),
            TuplesKt.to("iosTrackingAuthorizationStatus", "notSupported")
        ));
        return mutableMap;
    }

    public final synchronized String getAppInstanceUuid() {
        Context context = this.appContext;
        if (context == null) {
            return null;
        }
        // The id is stored in a preferences file named after the channel, so it persists until the
        // app data is cleared.
        SharedPreferences sharedPreferences = context.getSharedPreferences(CHANNEL_NAME, Context.MODE_PRIVATE);
        // The stored value goes through normalizeId, so a blank or nil-UUID entry is replaced with
        // a freshly generated one.
        String normalizeId = normalizeId(sharedPreferences.getString(INSTANCE_UUID_KEY, null));
        if (normalizeId != null) {
            return normalizeId;
        }
        String uuid = UUID.randomUUID().toString();
        // apply writes asynchronously; the new value is returned immediately.
        sharedPreferences.edit().putString(INSTANCE_UUID_KEY, uuid).apply();
        return uuid;
    }

    @Override
    public void onAttachedToEngine(@NotNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Only the application context is kept, not an Activity, and every lookup uses it.
        this.appContext = flutterPluginBinding.getApplicationContext();
        this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL_NAME);
        this.channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NotNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.channel.setMethodCallHandler(null);
        // After detaching, any lookup that reads appContext returns null, including background
        // lookups still running.
        this.appContext = null;
    }

    @Override
    public void onMethodCall(@NotNull MethodCall methodCall, @NotNull MethodChannel.Result result) {
        String str = methodCall.method;
        if (str != null) {
            // GAID, OAID and the full map block, so they run through runAsync. All other methods
            // answer inline on the platform thread.
            switch (str) {
                case "getAppInstanceUuid":
                    result.success(getAppInstanceUuid());
                    return;
                case "getAndroidGaid":
                    runAsync(result, this::getGoogleAdvertisingId);
                    return;
                case "getAllDeviceIdentifiers":
                    runAsync(result, this::getAllDeviceIdentifiers);
                    return;
                case "getAndroidId":
                    result.success(getAndroidId());
                    return;
                case "getBestEffortDeviceId":
                    result.success(getAndroidId());
                    return;
                case "preloadAndroidOaid":
                    result.success(Boolean.valueOf(preloadOaid()));
                    return;
                case "getAndroidOaid":
                    runAsync(result, this::getOaid);
                    return;
                case "getIosTrackingAuthorizationStatus":
                    result.success("notSupported");
                    return;
                case "getAndroidImei":
                    result.success(getImei());
                    return;
                case "getIosIdfa":
                    result.success(null);
                    return;
                case "getIosUdid":
                    result.success(null);
                    return;
                case "getPlatformVersion":
                    // Uses the raw RELEASE string, not trimmed like operatingSystemVersion.
                    result.success("Android " + Build.VERSION.RELEASE);
                    return;
                case "requestIosTrackingAuthorization":
                    result.success("notSupported");
                    return;
                default:
                    break;
            }
        }
        // A null or unknown method name is answered with notImplemented.
        result.notImplemented();
    }
}
