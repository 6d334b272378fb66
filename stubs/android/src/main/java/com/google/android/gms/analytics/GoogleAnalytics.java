/* Stand-in for the unserved library Google Analytics (package com.google.android.gms.analytics): only the members this app calls. No hit is sent. */
package com.google.android.gms.analytics;

import android.content.Context;

/** One instance per process; hands out trackers that send nothing. */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker for the given tracker-configuration XML resource (the configuration is not read). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
