/*
 * Builds AwesomeSplash with Robolectric, gives it window focus and runs the main looper. The first
 * test moves the clock five seconds forward and expects WelcomeClass to be started and the splash
 * to be finishing. The second measures uptime across the focus change and one idle, and expects at
 * least 4000 ms to have passed and the splash to be finishing.
 */
package com.calrevel.mobiledialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.calrevel.mobiledialer.ui.view.java.slider.WelcomeClass;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AwesomeSplashTest {

    @Test
    public void theSecondSplashRunsItsRevealThenOpensTheWelcomeScreen() {
        ActivityController<AwesomeSplash> controller = Robolectric.buildActivity(AwesomeSplash.class).setup();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        AwesomeSplash splash = controller.get();
        assertEquals(WelcomeClass.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void theRevealTakesTheFourSecondsTheSplashSetsUp() {
        ActivityController<AwesomeSplash> controller = Robolectric.buildActivity(AwesomeSplash.class).setup();
        // Taken before the focus change, so the measured time includes everything the change
        // triggers.
        long start = SystemClock.uptimeMillis();
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        assertTrue(SystemClock.uptimeMillis() - start >= 4000);
    }
}
