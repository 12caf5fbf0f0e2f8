// Stand-in for Google Play Instant (com.google.android.instantapps), not served by any registry: the one member Stripe calls.
package com.google.android.instantapps;

import android.content.Context;

public final class InstantApps {
    private InstantApps() {
    }

    /** This app is always installed, never an instant app. */
    public static boolean isInstantApp(Context context) {
        return false;
    }
}
