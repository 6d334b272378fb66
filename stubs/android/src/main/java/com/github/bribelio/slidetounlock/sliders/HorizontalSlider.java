/* Stand-in for the unserved library Slide-to-unlock (package com.github.bribelio.slidetounlock.sliders): only the members this app calls. */
package com.github.bribelio.slidetounlock.sliders;

import com.github.bribelio.slidetounlock.ISlidingData;

/** Progress of a slide along the x axis, across the parent's width. */
public class HorizontalSlider {
    private final Direction direction;

    public HorizontalSlider(Direction direction) {
        this.direction = direction;
    }

    public float getPercentage(ISlidingData data, int currentX, int currentY) {
        return direction.progress(data.getStartX(), currentX, data.getParentDimen().getWidth());
    }
}
