package com.github.bribelio.slidetounlock.sliders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;

import com.github.bribelio.slidetounlock.Dimen;
import com.github.bribelio.slidetounlock.ISlidingData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidersTest {

    /** A slide that started at (startX, startY) inside a 100 x 100 parent, child at 0..20. */
    private static ISlidingData slide(int startX, int startY) {
        return new ISlidingData() {
            @Override public int getStartX() { return startX; }
            @Override public int getStartY() { return startY; }
            @Override public Rect getChildStartRect() { return new Rect(0, 0, 20, 20); }
            @Override public Dimen getParentDimen() { return new Dimen(100, 100); }
        };
    }

    @Test
    public void theRectangleSliderStartsOnTheChildOnlyAndTakesTheLargerAxis() {
        RectangleSlider slider = new RectangleSlider();
        assertTrue(slider.allowStart(slide(10, 10)));
        assertFalse(slider.allowStart(slide(50, 10)));

        assertEquals(0.6f, slider.getPercentage(slide(0, 0), 30, 60), 0.001f);
        Point position = slider.getTransformedPosition(slide(0, 0), 0.6f, 30, 60);
        assertEquals(new Point(30, 60), position);
    }

    @Test
    public void theRadialSliderTakesTheLengthOfBothAxes() {
        assertEquals(1.0f, new RadialSlider().getPercentage(slide(0, 0), 60, 80), 0.001f);
    }
}
