/*
 * Drives DeviceIdAllPlugin through the same path the Flutter engine uses. Attaching registers the
 * plugin in the handlers map through the stub messenger, and call() looks the handler up by
 * CHANNEL_NAME, sends a MethodCall and waits for the Result by idling Robolectric's main looper,
 * because background lookups post their reply there. Each test sets up the device through
 * Settings, ShadowBuild, the shadow TelephonyManager, fake content providers and the static fields
 * of the ad-id stubs, then checks single answers or the full identifiers map. The stub fields are
 * static, so resetDevice clears them after every test.
 */
package deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.FutureTask;

import oaid.IdentifierFetcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdAllPluginTest {
    /**
     * A sentinel of its own, so that a notImplemented reply can never be mistaken for any success
     * value, including null.
     */
    private static final Object NOT_IMPLEMENTED = new Object();
    /**
     * Marks "no reply yet". Null cannot do this job, because many methods answer a null success.
     */
    private static final Object NO_REPLY = new Object();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stands in for the engine's messenger: handlers::put receives every setMessageHandler call.
     * Attaching stores the plugin under the channel name, and detaching stores null under that
     * name, so the key stays in the map.
     */
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final DeviceIdAllPlugin plugin = new DeviceIdAllPlugin();

    @After
    public void resetDevice() {
        // These fields are static, so a value set in one test would otherwise still be seen by
        // later tests.
        IdentifierFetcher.deviceOaid = null;
        com.huawei.hms.ads.identifier.AdvertisingIdClient.deviceInfo = null;
        com.google.android.gms.ads.identifier.AdvertisingIdClient.deviceInfo = null;
    }

    private FlutterPlugin.FlutterPluginBinding attach(Context context) {
        // The method reference fits BinaryMessenger's single method, so no messenger class is
        // needed. The binding is returned so that a test can pass it to onDetachedFromEngine.
        FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding(context, handlers::put);
        plugin.onAttachedToEngine(binding);
        return binding;
    }

    // Sends one call as the engine does and waits on the main looper for its reply.
    private Object call(String method) throws InterruptedException {
        // Attaches lazily with the Application. A test that needs another context clears the map
        // and attaches itself before its first call.
        if (handlers.isEmpty()) {
            attach(app);
        }
        // A one-element array, so the anonymous Result can write the answer where this method can
        // read it.
        Object[] reply = {NO_REPLY};
        handlers.get(DeviceIdAllPlugin.CHANNEL_NAME).onMethodCall(new MethodCall(method), replyTo(reply));
        return awaitReply(reply);
    }

    private static Object awaitReply(Object[] reply) throws InterruptedException {
        // Allows up to 500 rounds of 10 ms, about five seconds. Each round gives a background
        // thread time to finish and then runs whatever it posted to the main looper. A reply given
        // synchronously is already set before the first round, so the loop is skipped.
        for (int i = 0; i < 500 && reply[0] == NO_REPLY; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals("no reply", NO_REPLY, reply[0]);
        return reply[0];
    }

    /**
     * Folds the three outcomes into one value. A success is kept as given (null included), an
     * error becomes the text "error code: message" so tests can compare strings, and
     * notImplemented becomes the NOT_IMPLEMENTED sentinel.
     */
    private static MethodChannel.Result replyTo(Object[] reply) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error " + errorCode + ": " + errorMessage;
            }

            @Override
            public void notImplemented() {
                reply[0] = NOT_IMPLEMENTED;
            }
        };
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> allIdentifiers() throws InterruptedException {
        // If the call answered an error, the reply is a String and this cast throws
        // ClassCastException.
        return (Map<String, Object>) call("getAllDeviceIdentifiers");
    }

    private void setAndroidId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private static OaidProvider provider(String authority, String[] columns, Object... row) {
        // Robolectric registers the provider under the given authority and calls onCreate. Columns
        // and row are set afterwards; query reads them only when it runs, so a test can change
        // them between calls.
        OaidProvider provider = Robolectric.setupContentProvider(OaidProvider.class, authority);
        provider.columns = columns;
        provider.row = row;
        return provider;
    }

    /** A vendor's OAID content provider on the device: answers one row. */
    public static class OaidProvider extends ContentProvider {
        String[] columns;
        Object[] row;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The row must have one value per column, or MatrixCursor.addRow throws
            // IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void attachRegistersTheHandlerAndDetachDropsItAndTheContext() {
        setAndroidId("abc123");
        FlutterPlugin.FlutterPluginBinding binding = attach(app);
        assertEquals(plugin, handlers.get("device_id_all"));
        plugin.onDetachedFromEngine(binding);
        assertNull(handlers.get("device_id_all"));
        // The Android id set above would be answered if the plugin still held a context. Null
        // shows that detaching dropped it.
        assertNull(plugin.getAndroidId());
    }

    @Test
    public void platformVersion() throws InterruptedException {
        ShadowBuild.setVersionRelease("14");
        // The expected answer is "Android " followed by Build.VERSION.RELEASE.
        assertEquals("Android 14", call("getPlatformVersion"));
    }

    @Test
    public void androidIdIsTrimmedAndKeepsItsCase() throws InterruptedException {
        setAndroidId("  AbC123  ");
        assertEquals("AbC123", call("getAndroidId"));
        // With only the Android id available, the best-effort id is that same trimmed value.
        assertEquals("AbC123", call("getBestEffortDeviceId"));
    }

    @Test
    public void blankAndPlaceholderIdsAnswerNull() throws InterruptedException {
        // Each value is judged after trimming. The expected null answers cover a blank id, a
        // listed placeholder, all-zero ids of 15 and 16 digits, and an all-zero UUID.
        for (String id : new String[]{"   ", " 9774D56D682E549C ", "000000000000000", "0000000000000000",
                " 00000000-0000-0000-0000-000000000000"}) {
            setAndroidId(id);
            // The id is passed as the assertion message, so a failure names the value that slipped
            // through.
            assertNull(id, call("getAndroidId"));
        }
    }

    @Test
    public void appInstanceUuidIsKeptInThePreferences() throws Exception {
        Object first = call("getAppInstanceUuid");
        // The round trip through UUID.fromString and toString matches only the canonical lowercase
        // 8-4-4-4-12 form. An uppercase id, for example, would fail here.
        assertEquals(first, UUID.fromString((String) first).toString());
        // A second call must give the same id, which shows the first one was stored and reused.
        assertEquals(first, call("getAppInstanceUuid"));
        SharedPreferences preferences = app.getSharedPreferences("device_id_all", 0);
        assertEquals(first, preferences.getString("app_instance_uuid", null));
        // A first call on the platform thread and one inside the full map on another thread get one id.
        for (int round = 0; round < 50; round++) {
            preferences.edit().clear().commit();
            CyclicBarrier start = new CyclicBarrier(2);
            FutureTask<String> other = new FutureTask<>(() -> {
                start.await();
                return plugin.getAppInstanceUuid();
            });
            new Thread(other).start();
            start.await();
            // other.get() waits for the other thread and rethrows its failure wrapped in an
            // ExecutionException.
            assertEquals(plugin.getAppInstanceUuid(), other.get());
        }
    }

    @Test
    public void storedBlankOrNilUuidIsReplaced() throws InterruptedException {
        SharedPreferences preferences = app.getSharedPreferences("device_id_all", 0);
        // A stored blank value or the nil UUID counts as missing. A fresh canonical UUID must be
        // generated and written over it.
        for (String stored : new String[]{" ", DeviceIdAllPlugin.NIL_UUID}) {
            preferences.edit().putString("app_instance_uuid", stored).commit();
            Object uuid = call("getAppInstanceUuid");
            assertNotEquals(stored, uuid);
            assertEquals(uuid, UUID.fromString((String) uuid).toString());
            assertEquals(uuid, preferences.getString("app_instance_uuid", null));
        }
    }

    @Test
    public void imeiOnlyWithReadPhoneState() throws InterruptedException {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("490154203237518");
        // Without READ_PHONE_STATE the answer is a null success, not an error, even though the
        // telephony shadow has an IMEI.
        assertNull(call("getAndroidImei"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("490154203237518", call("getAndroidImei"));
    }

    @Test
    public void googleAdvertisingId() throws InterruptedException {
        // With no Info set, the stub throws IOException. The expected null shows that the failure
        // becomes a null answer rather than an error.
        assertNull(call("getAndroidGaid"));
        com.google.android.gms.ads.identifier.AdvertisingIdClient.deviceInfo =
                new com.google.android.gms.ads.identifier.AdvertisingIdClient.Info(" gaid-1 ", false);
        // The id is trimmed before it is answered.
        assertEquals("gaid-1", call("getAndroidGaid"));
    }

    @Test
    public void adIdsAnswerNullWhenAdTrackingIsLimited() throws InterruptedException {
        com.google.android.gms.ads.identifier.AdvertisingIdClient.deviceInfo =
                new com.google.android.gms.ads.identifier.AdvertisingIdClient.Info("gaid-1", true);
        com.huawei.hms.ads.identifier.AdvertisingIdClient.deviceInfo =
                new com.huawei.hms.ads.identifier.AdvertisingIdClient.Info("hms-1", true);
        // With tracking limited, both ids answer null. No other OAID source is set in this test,
        // so the HMS value is the one being suppressed.
        assertNull(call("getAndroidGaid"));
        assertNull(call("getAndroidOaid"));
    }

    @Test
    public void oaidFromTheSdk() throws InterruptedException {
        IdentifierFetcher.deviceOaid = "sdk-1";
        assertEquals("sdk-1", call("getAndroidOaid"));
    }

    @Test
    public void oaidSourcesAreTriedInOrder() throws InterruptedException {
        // Each step adds a source that must win over every source added before it. That gives the
        // lookup order SDK, HMS, Settings.Global "oaid", the Vivo provider, then the Meizu
        // provider. Registered providers stay for the rest of the test.
        provider("com.meizu.flyme.openidsdk", new String[]{"value"}, "meizu-1");
        assertEquals("meizu-1", call("getAndroidOaid"));
        provider("com.vivo.vms.IdProvider", new String[]{"value"}, "vivo-1");
        assertEquals("vivo-1", call("getAndroidOaid"));
        Settings.Global.putString(app.getContentResolver(), "oaid", "settings-1");
        assertEquals("settings-1", call("getAndroidOaid"));
        com.huawei.hms.ads.identifier.AdvertisingIdClient.deviceInfo =
                new com.huawei.hms.ads.identifier.AdvertisingIdClient.Info("hms-1", false);
        assertEquals("hms-1", call("getAndroidOaid"));
        IdentifierFetcher.deviceOaid = "sdk-1";
        assertEquals("sdk-1", call("getAndroidOaid"));
    }

    @Test
    public void meizuReadsValueThenIdThenAnyColumn() throws InterruptedException {
        OaidProvider meizu = provider("com.meizu.flyme.openidsdk", new String[]{"other", "id", "value"},
                "other-1", "id-1", "value-1");
        // When the value and id columns both hold usable values, the value column wins.
        assertEquals("value-1", call("getAndroidOaid"));
        // An all-zero value counts as absent, so the answer falls back to the id column.
        meizu.row = new Object[]{"other-1", "id-1", "0000000000000000"};
        assertEquals("id-1", call("getAndroidOaid"));
        meizu.columns = new String[]{"other"};
        meizu.row = new Object[]{"other-1"};
        // When neither named column exists, the value of the remaining column is taken.
        assertEquals("other-1", call("getAndroidOaid"));
    }

    @Test
    public void preloadOaidNeedsTheApplication() throws InterruptedException {
        assertEquals(true, call("preloadAndroidOaid"));
        // Clearing the map makes the next attach register the plugin again, now with a context
        // that is not an Application.
        handlers.clear();
        attach(new ContextWrapper(app));
        // A ContextWrapper around the Application is still not the Application itself, and the
        // expected answer is false.
        assertEquals(false, call("preloadAndroidOaid"));
    }

    @Test
    public void allDeviceIdentifiersInOneMap() throws InterruptedException {
        setAndroidId("abc123");
        IdentifierFetcher.deviceOaid = "sdk-1";
        Map<String, Object> all = allIdentifiers();
        // The map has 33 keys. Among them, the iOS key appears on Android with the value
        // "notSupported".
        assertEquals(33, all.size());
        assertEquals("android", all.get("platformName"));
        // Expects the run to emulate SDK level 35.
        assertEquals(35, all.get("androidSdkInt"));
        assertEquals(true, all.get("isPhysicalDevice"));
        assertEquals(false, all.get("isSimulator"));
        assertEquals(false, all.get("isRooted"));
        assertEquals("abc123", all.get("androidId"));
        assertEquals("abc123", all.get("bestEffortDeviceId"));
        assertEquals("sdk-1", all.get("androidOaid"));
        // The map's UUID equals the one a separate call answers afterwards, so both come from the
        // same stored value.
        assertEquals(call("getAppInstanceUuid"), all.get("appInstanceUuid"));
        assertEquals("notSupported", all.get("iosTrackingAuthorizationStatus"));
    }

    @Test
    public void emulatorAndRootDetection() throws InterruptedException {
        // A fingerprint beginning "generic" is enough to report a simulator. ShadowBuild values
        // set here hold until Robolectric resets them after the test.
        ShadowBuild.setFingerprint("generic/sdk_phone/generic:15");
        assertEquals(true, allIdentifiers().get("isSimulator"));
        ShadowBuild.setFingerprint("google/oriole/oriole:15");
        // With a non-generic fingerprint, a "goldfish" hardware name still marks a simulator, and
        // isPhysicalDevice is then false.
        ShadowBuild.setHardware("goldfish");
        Map<String, Object> all = allIdentifiers();
        assertEquals(true, all.get("isSimulator"));
        assertEquals(false, all.get("isPhysicalDevice"));
        // The tags are a comma-separated list. A "test-keys" entry among them is enough to report
        // the device as rooted.
        ShadowBuild.setTags("release-keys,test-keys");
        assertEquals(true, allIdentifiers().get("isRooted"));
    }

    @Test
    public void deviceNameFallsBackToBluetoothName() throws InterruptedException {
        // With no Settings.Global device name set, the trimmed Bluetooth name from Settings.Secure
        // is used. Once the global name is set, it takes precedence.
        Settings.Secure.putString(app.getContentResolver(), "bluetooth_name", " Blue ");
        assertEquals("Blue", allIdentifiers().get("deviceName"));
        Settings.Global.putString(app.getContentResolver(), Settings.Global.DEVICE_NAME, "Named");
        assertEquals("Named", allIdentifiers().get("deviceName"));
    }

    @Test
    public void iosOnlyMethods() throws InterruptedException {
        // The iOS-only methods answer null or "notSupported" on Android rather than
        // notImplemented.
        assertNull(call("getIosUdid"));
        assertNull(call("getIosIdfa"));
        assertEquals("notSupported", call("getIosTrackingAuthorizationStatus"));
        assertEquals("notSupported", call("requestIosTrackingAuthorization"));
    }

    @Test
    public void unknownMethodIsNotImplemented() throws InterruptedException {
        assertEquals(NOT_IMPLEMENTED, call("nope"));
    }

    @Test
    public void failedBackgroundLookupAnswersAnError() throws InterruptedException {
        // A null fingerprint makes the full lookup fail. The expected reply is an error with code
        // identifier_lookup_failed, not a missing reply. Only the prefix is checked, so the
        // message after it may vary.
        ShadowBuild.setFingerprint(null);
        assertTrue(((String) call("getAllDeviceIdentifiers")).startsWith("error identifier_lookup_failed: "));
        Object[] reply = {NO_REPLY};
        // runAsync is called directly with a task that throws an exception with no message. The
        // reply must still be the fixed text, delivered through the main looper like any other
        // reply.
        plugin.runAsync(replyTo(reply), () -> {
            throw new IllegalStateException();
        });
        assertEquals("error identifier_lookup_failed: Identifier lookup failed.", awaitReply(reply));
    }
}
