/* Stand-in for the unserved library Slide-to-unlock (package com.github.bribelio.slidetounlock): only the members this app calls. */
package com.github.bribelio.slidetounlock;

import android.graphics.Rect;

/** Where a slide started and the space it happens in. */
public interface ISlidingData {
    int getStartX();

    int getStartY();

    /** Bounds of the slidable child when the slide started. */
    Rect getChildStartRect();

    /** Size of the parent the child slides in. */
    Dimen getParentDimen();
}
