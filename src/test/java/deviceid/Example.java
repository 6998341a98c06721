/*
 * Plays the engine against Robolectric's device and prints each answer rather than checking it. It
 * attaches the plugin with a map as the messenger, then sends each name from the "methods" system
 * property, or ALL_METHODS when that property is unset. It waits up to five seconds per call for a
 * reply, idling the main looper so replies posted from background work can run, and detaches the
 * plugin at the end.
 */
package deviceid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the Flutter engine's part: attaches the plugin, sends it each method call, prints each reply. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * split(",") does not trim, so the names must be given without spaces. A name with a space
     * would be sent as written and most likely come back "not implemented".
     */
    static final String ALL_METHODS = "getPlatformVersion,getAndroidId,getBestEffortDeviceId,getAppInstanceUuid,"
            + "getAndroidImei,getAndroidGaid,getAndroidOaid,preloadAndroidOaid,getAllDeviceIdentifiers,"
            + "getIosUdid,getIosIdfa,getIosTrackingAuthorizationStatus,requestIosTrackingAuthorization";

    @Test
    public void run() throws InterruptedException {
        Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
        FlutterPlugin.FlutterPluginBinding binding =
                new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), handlers::put);
        DeviceIdAllPlugin plugin = new DeviceIdAllPlugin();
        plugin.onAttachedToEngine(binding);
        for (String name : System.getProperty("methods", ALL_METHODS).split(",")) {
            // An effectively final holder that the anonymous Result can set once any of the three
            // outcomes arrives.
            AtomicBoolean replied = new AtomicBoolean();
            handlers.get(DeviceIdAllPlugin.CHANNEL_NAME).onMethodCall(new MethodCall(name), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    print(name + " -> " + result);
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    print(name + " -> error " + errorCode + ": " + errorMessage);
                }

                @Override
                public void notImplemented() {
                    print(name + " -> not implemented");
                }

                private void print(String line) {
                    System.out.println(line);
                    replied.set(true);
                }
            });
            // Background lookups reply through the main looper: idle it until the reply has come.
            for (long end = System.currentTimeMillis() + 5_000; !replied.get() && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        plugin.onDetachedFromEngine(binding);
    }
}
