/*
 * Checks that the Java Main activity, once fully set up by Robolectric, holds a Home_tab fragment
 * in its R.id.frame container.
 */
package com.calrevel.mobiledialer;

import static org.junit.Assert.assertTrue;

import com.calrevel.mobiledialer.ui.view.kotlin.Home_tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void theJavaHomeScreenOpensWithTheHomeTabs() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Home_tab);
    }
}
