/* Stand-in for the unserved library SwipeRevealLayout (package com.chauthai.swipereveallayout): only the members this app calls. */
package com.chauthai.swipereveallayout;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** Keeps the open/closed state of swipe rows by row id across a saved instance state. */
public class ViewBinderHelper {
    private static final String BUNDLE_KEY = "ViewBinderHelper_open_states";

    private final Map<String, Boolean> openStates = new HashMap<>();

    public void saveStates(Bundle outState) {
        if (outState == null) {
            return;
        }
        Bundle states = new Bundle();
        synchronized (openStates) {
            for (Map.Entry<String, Boolean> entry : openStates.entrySet()) {
                states.putBoolean(entry.getKey(), entry.getValue());
            }
        }
        outState.putBundle(BUNDLE_KEY, states);
    }

    public void restoreStates(Bundle inState) {
        Bundle states = inState == null ? null : inState.getBundle(BUNDLE_KEY);
        if (states == null) {
            return;
        }
        synchronized (openStates) {
            openStates.clear();
            for (String id : states.keySet()) {
                openStates.put(id, states.getBoolean(id));
            }
        }
    }
}
