/* Stand-in for the unserved library Slide-to-unlock (package com.github.bribelio.slidetounlock): only the members this app calls. */
package com.github.bribelio.slidetounlock;

import android.graphics.Point;

/** Turns a slide gesture into a progress and a position for the slid child. */
public interface ISlider {
    float getPercentage(ISlidingData data, int currentX, int currentY);

    boolean allowStart(ISlidingData data);

    Point getTransformedPosition(ISlidingData data, float percentage, int currentX, int currentY);
}
