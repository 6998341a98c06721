// Stand-in for the OAID SDK's initializer: this machine has no OAID service, so there is nothing to prepare.
package oaid;

import android.app.Application;

public final class OaidInitializer {
    private OaidInitializer() {
    }

    public static void initialize(Application application) {
    }
}
