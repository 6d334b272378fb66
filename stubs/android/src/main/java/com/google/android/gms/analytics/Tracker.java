/* Stand-in for the unserved library Google Analytics (package com.google.android.gms.analytics): only the members this app calls. No hit is sent. */
package com.google.android.gms.analytics;

/** The app only keeps a tracker; nothing is sent through it. */
public class Tracker {
    Tracker() {
    }
}
