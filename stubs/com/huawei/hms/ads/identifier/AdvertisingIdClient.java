// Stand-in for HMS Core's advertising-id client (an ad-id service of the device; not served here):
// it answers with the device's Info only when a test or a run sets one.
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public final class AdvertisingIdClient {
    // The device's advertising id; null means the device has no such service.
    public static Info deviceInfo;

    private AdvertisingIdClient() {
    }

    /**
     * Ignores the context, which HMS Core's client uses to reach the device's ad-id service.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        Info info = deviceInfo;
        if (info == null) {
            throw new IOException("No advertising-id service on this device.");
        }
        return info;
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
