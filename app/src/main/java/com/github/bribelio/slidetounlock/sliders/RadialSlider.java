package com.github.bribelio.slidetounlock.sliders;

import com.github.bribelio.slidetounlock.ISlidingData;

/**
 * slider calculates position with help of cartesian coordinate system
 * (based on {@link VerticalSlider} and {@link HorizontalSlider})
 */
public class RadialSlider extends RectangleSlider {

    @Override
    public float getPercentage(ISlidingData data, int currentX, int currentY) {
        float percentageY = verticalSlider.getPercentage(data, currentX, currentY);
        float percentageX = horizontalSlider.getPercentage(data, currentX, currentY);
        // Length of the combined vector: 0.6 across and 0.8 down give 1.0, and 1.0 on both axes
        // gives about 1.41.
        return (float)Math.sqrt(percentageY*percentageY + percentageX*percentageX);
    }
}
