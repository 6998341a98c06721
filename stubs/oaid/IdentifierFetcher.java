// Stand-in for the OAID SDK's fetcher: this machine has no OAID service, so it answers with the
// device's OAID only when a test or a run sets one.
package oaid;

import android.content.Context;

public final class IdentifierFetcher {
    // The device's OAID; null means the device has no OAID service.
    public static String deviceOaid;

    private IdentifierFetcher() {
    }

    public static void fetch(Context context, IdCallback callback) {
        String id = deviceOaid;
        if (id != null) {
            callback.onIdReceived(id);
        } else {
            callback.onError(new IllegalStateException("No OAID service on this device."));
        }
    }
}
