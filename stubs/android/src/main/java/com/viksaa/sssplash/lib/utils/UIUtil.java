/* Stand-in for the unserved library AwesomeSplash (package com.viksaa.sssplash.lib.utils): only the members this app calls. */
package com.viksaa.sssplash.lib.utils;

import android.view.View;

/** Helpers for the splash's views. */
public final class UIUtil {
    private UIUtil() {
    }

    /**
     * The coordinate, inside the view, of the edge a reveal flag names: 1 top (y = 0), 2 bottom
     * (y = height), 3 left (x = 0), 4 right (x = width); any other flag gives 0.
     */
    public static int getRevealDirection(View view, int flag) {
        switch (flag) {
            case 2:
                return view.getHeight();
            case 4:
                return view.getWidth();
            default:
                return 0;
        }
    }
}
