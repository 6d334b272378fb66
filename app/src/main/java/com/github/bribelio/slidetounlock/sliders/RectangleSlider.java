/*
 * Turns a drag into progress by taking the larger of the horizontal and vertical percentages,
 * which come from two child sliders that both use Direction.BOTH. A drag may begin only inside the
 * child's start rectangle, and the reported position is the raw touch point.
 */
package com.github.bribelio.slidetounlock.sliders;

import android.graphics.Point;

import com.github.bribelio.slidetounlock.ISlider;
import com.github.bribelio.slidetounlock.ISlidingData;

/**
 * slider takes the larger of the horizontal and vertical percentages
 */
public class RectangleSlider implements ISlider {

    protected HorizontalSlider horizontalSlider;
    protected VerticalSlider verticalSlider;
    /**
     * One Point is reused and returned on every call, so a caller that keeps it sees it change on
     * the next call and must copy it.
     */
    protected Point transformedPosition;

    public RectangleSlider() {
        transformedPosition = new Point();
        horizontalSlider = new HorizontalSlider(Direction.BOTH);
        verticalSlider = new VerticalSlider(Direction.BOTH);
    }

    @Override
    public boolean allowStart(ISlidingData data) {
        // The drag may start only when its start point falls inside the rectangle, using
        // Rect.contains, which includes the left and top edges and excludes the right and bottom.
        return data.getChildStartRect().contains(data.getStartX(), data.getStartY());
    }

    @Override
    public float getPercentage(ISlidingData data, int currentX, int currentY) {
        float percentageY = verticalSlider.getPercentage(data, currentX, currentY);
        float percentageX = horizontalSlider.getPercentage(data, currentX, currentY);
        // With a vertical value of 0.3 and a horizontal value of 0.7, progress is 0.7, so movement
        // along either axis alone can complete the slide.
        return Math.max(percentageY, percentageX);
    }

    @Override
    public Point getTransformedPosition(ISlidingData data, float percentage,
                                        int currentx, int currenty) {
        transformedPosition.x = currentx;
        transformedPosition.y = currenty;
        return transformedPosition;
    }

}
