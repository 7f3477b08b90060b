// Stand-in for Flurry analytics' FlurryAgent: each event is written to the log.
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        Log.i("FlurryAgent", "event " + eventId);
    }
}
