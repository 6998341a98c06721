/*
 * Answers the Flutter method-channel calls listed in onMethodCall with device identifiers and
 * build details. The application context from onAttachedToEngine is kept in appContext, and
 * lookups that need it return null (or false) before attach or after detach. Quick lookups reply
 * inline on the calling thread, while the advertising-id, OAID and combined lookups go through
 * runAsync, which runs them on a new thread and posts the reply or error back through mainHandler.
 * normalizeId filters the identifiers so blanks and fixed placeholder values become null, and
 * getAllDeviceIdentifiers merges getDeviceInfo with each identifier lookup into one map.
 */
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

/**
 * Acts as both plugin and call handler: attaching stores the context and sets this instance as the
 * channel's handler.
 */
public final class DeviceIdAllPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Used both as the channel name and as the SharedPreferences file name that holds the instance
     * UUID.
     */
    public static final String CHANNEL_NAME = "device_id_all";
    /**
     * Key under which getAppInstanceUuid keeps the UUID it generated.
     */
    public static final String INSTANCE_UUID_KEY = "app_instance_uuid";
    /**
     * All-zero UUID that normalizeId treats as no value.
     */
    public static final String NIL_UUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Upper bound, in milliseconds, that fetchIdWithTimeout blocks while waiting for the OAID
     * callback.
     */
    public static final long TIMEOUT_MS = 2500L;
    /**
     * Created in onAttachedToEngine; onDetachedFromEngine dereferences it, so attach must run
     * before detach.
     */
    public MethodChannel channel;

    @Nullable
    public Context appContext;
    @NotNull
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Runs the lookup and delivers its result or error on the main thread.
    public static void runAndReply(Function0 lookup, DeviceIdAllPlugin plugin, MethodChannel.Result result) {
        Object value;
        // Any Throwable from the lookup, errors included, becomes an error reply instead of ending
        // the worker thread uncaught.
        try {
            value = lookup.invoke();
        } catch (Throwable e) {
            plugin.mainHandler.post(() -> {
                replyError(result, e);
            });
            // Returning here makes sure result gets exactly one reply, the error, and never a
            // success as well.
            return;
        }
        plugin.mainHandler.post(() -> {
            result.success(value);
        });
    }

    /**
     * Maps a failure to a channel error with a fixed code. The message is the Throwable's own, or
     * a generic text when it has none, and no details object is sent.
     */
    public static void replyError(MethodChannel.Result result, Throwable th) {
        String message = th.getMessage();
        if (message == null) {
            message = "Identifier lookup failed.";
        }
        result.error("identifier_lookup_failed", message, (Object) null);
    }

    /**
     * Starts one new thread per call, with no pool or limit. The caller must not reply to result
     * itself, since runAndReply does that once.
     */
    public final void runAsync(MethodChannel.Result result, Function0<? extends Object> lookup) {
        new Thread(() -> {
            runAndReply(lookup, this, result);
        }).start();
    }

    // Returns null for blank values and well-known placeholder identifiers.
    public final String normalizeId(String value) {
        String trimmed;
        String lowerCase;
        // A whitespace-only value trims to an empty string and then becomes null.
        if (value != null && (trimmed = StringsKt.trim(value).toString()) != null) {
            String nonBlank = trimmed.length() > 0 ? trimmed : null;
            // Lower-casing with Locale.ROOT makes the placeholder match case-insensitive and
            // independent of the device locale, so the nil UUID written in upper case still
            // returns null.
            if (nonBlank != null && (lowerCase = nonBlank.toLowerCase(Locale.ROOT)) != null) {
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
                // The value is returned trimmed but in its original case, for example "  AbC1  "
                // becomes "AbC1".
                return nonBlank;
            }
        }
        return null;
    }

    // Prefers the given columns, then falls back to any column of the first row.
    public final String readFirstValue(Cursor cursor, List<String> columns) {
        String value;
        // Only the first row is read; a null or empty cursor yields null.
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        Iterator<String> it = columns.iterator();
        while (it.hasNext()) {
            // getColumnIndex returns -1 for a column the cursor lacks, so that name is skipped. A
            // present column whose value normalizes to null also falls through to the next name.
            int columnIndex = cursor.getColumnIndex(it.next());
            if (columnIndex < 0 || (value = normalizeId(cursor.getString(columnIndex))) == null) {
                continue;
            } else {
                return value;
            }
        }
        // Fallback pass: scans every column of the first row in index order and returns the first
        // value that normalizes to non-null.
        int columnCount = cursor.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            String rowValue = normalizeId(cursor.getString(i));
            if (rowValue != null) {
                return rowValue;
            }
        }
        return null;
    }

    /**
     * Unlike normalizeId, it keeps placeholder values and drops only null, empty and
     * whitespace-only strings. It is used for descriptive build fields.
     */
    public final String trimToNull(String value) {
        String trimmed;
        if (value != null && (trimmed = StringsKt.trim(value).toString()) != null && trimmed.length() > 0) {
            return trimmed;
        }
        return null;
    }

    /**
     * Heuristic over lower-cased Build fields, where the nested ifs act as a chain of ORs and any
     * match returns true. For example, hardware "ranchu" with otherwise ordinary fields reaches
     * the innermost test and returns true.
     */
    public final boolean isEmulator() {
        String fingerprint = Build.FINGERPRINT.toLowerCase(Locale.ROOT);
        String model = Build.MODEL.toLowerCase(Locale.ROOT);
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);
        String device = Build.DEVICE.toLowerCase(Locale.ROOT);
        String product = Build.PRODUCT.toLowerCase(Locale.ROOT);
        String hardware = Build.HARDWARE.toLowerCase(Locale.ROOT);
        if (!fingerprint.startsWith("generic") && !fingerprint.startsWith("unknown") && !fingerprint.contains("emulator") && !model.contains("google_sdk") && !model.contains("emulator") && !model.contains("android sdk built for") && !manufacturer.contains("genymotion")) {
            // Brand and device both starting with "generic" count as an emulator, but either one
            // alone does not.
            if (!brand.startsWith("generic") || !device.startsWith("generic")) {
                if (!product.equals("google_sdk") && !product.contains("sdk") && !product.contains("emulator")) {
                    // Reached only when every earlier test failed; the hardware name is the last
                    // signal checked.
                    if (hardware.contains("goldfish") || hardware.contains("ranchu")) {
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

    /**
     * Heuristic: a test-keys build tag, or any of the listed su-style paths existing, marks the
     * device as rooted.
     */
    public final boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        List<String> suPaths = CollectionsKt.listOf(
                "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su", "/system/xbin/daemonsu",
                "/system/bin/.ext/.su", "/system/usr/we-need-root/su", "/cache/su", "/data/su", "/dev/su");
        if (!suPaths.isEmpty()) {
            Iterator<String> it = suPaths.iterator();
            while (it.hasNext()) {
                // A SecurityException on one path is ignored and the scan goes on to the next
                // path.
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

    /**
     * Prefers the device_name global setting and falls back to the secure bluetooth_name. Runtime
     * errors from the resolver yield null.
     */
    public final String getDeviceName() {
        Context context = this.appContext;
        if (context == null) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                String deviceName = trimToNull(Settings.Global.getString(context.getContentResolver(), "device_name"));
                if (deviceName != null) {
                    return deviceName;
                }
            }
            String deviceName = trimToNull(Settings.Global.getString(context.getContentResolver(), "device_name"));
            return deviceName == null ? trimToNull(Settings.Secure.getString(context.getContentResolver(), "bluetooth_name")) : deviceName;
        } catch (RuntimeException unused) {
            return null;
        }
    }

    /**
     * The secure android_id setting passes through normalizeId, so a placeholder value comes back
     * as null.
     */
    @SuppressLint("HardwareIds")
    public final String getAndroidId() {
        Context context = this.appContext;
        if (context != null) {
            return normalizeId(Settings.Secure.getString(context.getContentResolver(), "android_id"));
        }
        return null;
    }

    /**
     * Loads the advertising-id client by reflection, so the lookup returns null instead of failing
     * when that class is not on the classpath.
     */
    public final String getGoogleAdvertisingId() {
        Context context = this.appContext;
        if (context == null) {
            return null;
        }
        try {
            // A blocking call, reached here only from worker threads through runAsync.
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient").getMethod("getAdvertisingIdInfo", new Class[]{Context.class}).invoke(null, new Object[]{context});
            if (info == null) {
                return null;
            }
            // While limit-ad-tracking is on, the id is withheld. A missing or non-Boolean flag
            // counts as not limited.
            Object limitFlag = info.getClass().getMethod("isLimitAdTrackingEnabled", new Class[0]).invoke(info, new Object[0]);
            boolean limited = false;
            Boolean bool = limitFlag instanceof Boolean ? (Boolean) limitFlag : null;
            if (bool != null) {
                limited = bool.booleanValue();
            }
            if (limited) {
                return null;
            }
            Object id = info.getClass().getMethod("getId", new Class[0]).invoke(info, new Object[0]);
            return normalizeId(id instanceof String ? (String) id : null);
        } catch (Throwable unused) {
            return null;
        }
    }

    /**
     * Returns null when there is no context, no telephony service, or no READ_PHONE_STATE
     * permission.
     */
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
        String imei = null;
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            // From API 26 on it calls getImei; older releases use getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getImei();
            } else {
                imei = telephonyManager.getDeviceId();
            }
            return normalizeId(imei);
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
        String oaid = fetchIdWithTimeout(context);
        // Source order: the callback-based fetch, then the HMS advertising id, the global settings
        // key, and two vendor content providers. Short-circuiting stops at the first non-null
        // value, so the worst case is TIMEOUT_MS plus every remaining lookup.
        if (oaid == null && (oaid = getHuaweiAdvertisingId(context)) == null && (oaid = getSettingsOaid(context)) == null && (oaid = getVivoOaid(context)) == null) {
            oaid = getMeizuOaid(context);
        }
        return oaid;
    }

    // Waits up to TIMEOUT_MS for the asynchronous lookup to report an id.
    public final String fetchIdWithTimeout(Context context) {
        try {
            // A count of one lets either callback method release the wait.
            CountDownLatch latch = new CountDownLatch(1);
            Ref.ObjectRef<String> idRef = new Ref.ObjectRef<>();
            IdentifierFetcher.fetch(context, new LookupCallback(idRef, latch));
            // The await result is ignored. On timeout idRef may still be null and the method
            // returns null; a callback that arrives later writes to a ref no one reads.
            latch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            return normalizeId(idRef.element);
        } catch (Throwable unused) {
            return null;
        }
    }

    /**
     * Same steps as getGoogleAdvertisingId, but on the HMS client, whose methods are still called
     * by reflection. Any failure returns null.
     */
    public final String getHuaweiAdvertisingId(Context context) {
        try {
            Object info = AdvertisingIdClient.class.getMethod("getAdvertisingIdInfo", new Class[]{Context.class}).invoke(null, new Object[]{context});
            if (info == null) {
                return null;
            }
            Object limitFlag = info.getClass().getMethod("isLimitAdTrackingEnabled", new Class[0]).invoke(info, new Object[0]);
            boolean limited = false;
            Boolean bool = limitFlag instanceof Boolean ? (Boolean) limitFlag : null;
            if (bool != null) {
                limited = bool.booleanValue();
            }
            if (limited) {
                return null;
            }
            Object id = info.getClass().getMethod("getId", new Class[0]).invoke(info, new Object[0]);
            return normalizeId(id instanceof String ? (String) id : null);
        } catch (Throwable unused) {
            return null;
        }
    }

    /**
     * Reads the first row of a vendor content provider, preferring the value column and then the
     * id column, with any other column as a fallback.
     */
    public final String getMeizuOaid(Context context) {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        return queryFirstValue(context, uri, new String[]{"oaid"}, CollectionsKt.listOf("value", "id"));
    }

    /**
     * Reads an oaid key from global settings; a missing key gives null through normalizeId.
     */
    public final String getSettingsOaid(Context context) {
        try {
            return normalizeId(Settings.Global.getString(context.getContentResolver(), "oaid"));
        } catch (RuntimeException unused) {
            return null;
        }
    }

    /**
     * Reads the value column of the first row from a vendor provider path, falling back to any
     * column.
     */
    public final String getVivoOaid(Context context) {
        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        // The selection arguments stay null; the column list is passed explicitly.
        return queryFirstValue(context, uri, null, CollectionsKt.listOf("value"));
    }

    // Queries a content provider and closes the cursor; any failure yields null.
    public final String queryFirstValue(Context context, Uri uri, String[] selectionArgs, List<String> columns) {
        try {
            // The query passes no projection, selection or sort order, so the provider returns its
            // default columns; selectionArgs is forwarded unchanged.
            Cursor cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null);
            String value;
            try {
                value = readFirstValue(cursor, columns);
            } catch (Throwable th) {
                // closeFinally closes the cursor while keeping the original failure, which is
                // rethrown to the outer catch and turned into null.
                CloseableKt.closeFinally(cursor, th);
                throw th;
            }
            // closeFinally accepts a null cursor, so a provider that returns null still ends in a
            // null result without an exception.
            CloseableKt.closeFinally(cursor, (Throwable) null);
            return value;
        } catch (Throwable unused) {
            return null;
        }
    }

    /**
     * Requires the stored context to be an Application. Returns whether OaidInitializer.initialize
     * completed without throwing.
     */
    public final boolean preloadOaid() {
        Context context = this.appContext;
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

    /**
     * Builds an immutable map with 24 fixed keys. Missing or blank build strings map to null
     * instead of being left out.
     */
    public final Map<String, Object> getDeviceInfo() {
        Pair[] pairs = new Pair[24];
        pairs[0] = TuplesKt.to("platformName", "android");
        pairs[1] = TuplesKt.to("operatingSystemName", "Android");
        pairs[2] = TuplesKt.to("operatingSystemVersion", trimToNull(Build.VERSION.RELEASE));
        pairs[3] = TuplesKt.to("deviceName", getDeviceName());
        pairs[4] = TuplesKt.to("deviceManufacturer", trimToNull(Build.MANUFACTURER));
        pairs[5] = TuplesKt.to("deviceBrand", trimToNull(Build.BRAND));
        pairs[6] = TuplesKt.to("deviceModel", trimToNull(Build.MODEL));
        pairs[7] = TuplesKt.to("deviceProduct", trimToNull(Build.PRODUCT));
        pairs[8] = TuplesKt.to("deviceHardware", trimToNull(Build.HARDWARE));
        // Both flags come from the same fixed Build values, so isPhysicalDevice and isSimulator
        // are always opposites.
        pairs[9] = TuplesKt.to("isPhysicalDevice", Boolean.valueOf(!isEmulator()));
        pairs[10] = TuplesKt.to("isSimulator", Boolean.valueOf(isEmulator()));
        pairs[11] = TuplesKt.to("isRooted", Boolean.valueOf(isRooted()));
        // Keys with no Android meaning are still present, mapped to null.
        pairs[12] = TuplesKt.to("isJailbroken", null);
        pairs[13] = TuplesKt.to("androidSdkInt", Integer.valueOf(Build.VERSION.SDK_INT));
        pairs[14] = TuplesKt.to("androidBoard", trimToNull(Build.BOARD));
        pairs[15] = TuplesKt.to("androidBootloader", trimToNull(Build.BOOTLOADER));
        pairs[16] = TuplesKt.to("androidBuildId", trimToNull(Build.ID));
        pairs[17] = TuplesKt.to("androidBuildDisplay", trimToNull(Build.DISPLAY));
        pairs[18] = TuplesKt.to("androidBuildFingerprint", trimToNull(Build.FINGERPRINT));
        pairs[19] = TuplesKt.to("androidBuildHost", trimToNull(Build.HOST));
        pairs[20] = TuplesKt.to("androidBuildTags", trimToNull(Build.TAGS));
        pairs[21] = TuplesKt.to("androidBuildType", trimToNull(Build.TYPE));
        pairs[22] = TuplesKt.to("androidBuildUser", trimToNull(Build.USER));
        // Blank ABI entries are dropped, and if none remain the key maps to null instead of an
        // empty list.
        String[] abis = Build.SUPPORTED_ABIS;
        ArrayList supportedAbis = new ArrayList();
        for (String abi : abis) {
            String trimmed = trimToNull(abi);
            if (trimmed != null) {
                supportedAbis.add(trimmed);
            }
        }
        if (supportedAbis.isEmpty()) {
            supportedAbis = null;
        }
        pairs[23] = TuplesKt.to("androidSupportedAbis", supportedAbis);
        return MapsKt.mapOf(pairs);
    }

    /**
     * Starts from a mutable copy of getDeviceInfo and adds the identifier keys. It runs each
     * identifier lookup, including the blocking OAID and advertising-id ones, and onMethodCall
     * calls it only through runAsync.
     */
    public final Map<String, Object> getAllDeviceIdentifiers() {
        Map<String, Object> identifiers = MapsKt.toMutableMap(getDeviceInfo());
        // bestEffortDeviceId carries the Android ID. The iOS keys are fixed to null or
        // notSupported, so the map has the same keys on every call.
        identifiers.putAll(MapsKt.mapOf(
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
        return identifiers;
    }

    /**
     * synchronized so that, on this instance, concurrent first calls cannot each generate and
     * store a different UUID.
     */
    public final synchronized String getAppInstanceUuid() {
        Context context = this.appContext;
        if (context == null) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(CHANNEL_NAME, Context.MODE_PRIVATE);
        // A stored placeholder such as the nil UUID normalizes to null and is replaced with a new
        // UUID.
        String storedUuid = normalizeId(sharedPreferences.getString(INSTANCE_UUID_KEY, null));
        if (storedUuid != null) {
            return storedUuid;
        }
        String uuid = UUID.randomUUID().toString();
        // apply writes to disk asynchronously, but the in-memory preferences already hold the
        // value, so later calls in this process read the same UUID.
        sharedPreferences.edit().putString(INSTANCE_UUID_KEY, uuid).apply();
        return uuid;
    }

    @Override
    public void onAttachedToEngine(@NotNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.appContext = flutterPluginBinding.getApplicationContext();
        this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL_NAME);
        this.channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NotNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Clearing the handler stops further dispatch, and clearing appContext makes later lookups
        // return null.
        this.channel.setMethodCallHandler(null);
        this.appContext = null;
    }

    @Override
    public void onMethodCall(@NotNull MethodCall methodCall, @NotNull MethodChannel.Result result) {
        // Calls without a slow lookup reply inline on the platform thread. OAID, advertising-id
        // and the combined map run on a worker thread through runAsync.
        String method = methodCall.method;
        if (method != null) {
            switch (method) {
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
                    // Replies with the same value as getAndroidId.
                    result.success(getAndroidId());
                    return;
                case "preloadAndroidOaid":
                    // Replies synchronously with whether OAID initialization succeeded.
                    result.success(Boolean.valueOf(preloadOaid()));
                    return;
                case "getAndroidOaid":
                    runAsync(result, this::getOaid);
                    return;
                // iOS-only methods reply with null or notSupported instead of notImplemented.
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
                    result.success("Android " + Build.VERSION.RELEASE);
                    return;
                case "requestIosTrackingAuthorization":
                    result.success("notSupported");
                    return;
                default:
                    break;
            }
        }
        // Reached for unknown method names and for a null method.
        result.notImplemented();
    }
}
