/*
 * Exercises the settings page of MainActivity and the CallRateList screen under Robolectric, with
 * a logged-in Backend. The first test opens pager page 4 and checks that each of its three headers
 * starts its own screen, and that a recreated activity starts nothing. The other two tests wait
 * for CallRateList's country spinner and rate list to load. One picks countries through the
 * spinner's popup, filters the rates and checks the no-record message. The other checks the search
 * field's touch handling, and that the no-record broadcast receiver is gone once the screen is
 * destroyed.
 */
package com.calrevel.mobiledialer.ui.view.java.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.MainActivity;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.ui.view.kotlin.CallRateList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;

@RunWith(RobolectricTestRunner.class)
public class OptionsTabTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = new Backend();
        Backend.logIn("15550001", "demo1234");
    }

    @After
    public void tearDown() {
        backend.server.stop();
    }

    @Test
    public void eachSettingsHeaderOpensItsScreenAndARebuiltHomeScreenOpensNone() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        ListView headers = main.findViewById(R.id.lvPrefHeaders);
        assertEquals(3, headers.getCount());

        Class<?>[] screens = {CallRateList.class, Recording.class, Codecs.class};
        for (int i = 0; i < screens.length; i++) {
            // Cleared before each tap so getNextStartedActivity returns this tap's intent and not
            // one left from an earlier tap.
            shadowOf(main).clearNextStartedActivities();
            // Position and id are both i, so the order of screens must match the header order.
            headers.performItemClick(headers.getChildAt(i), i, i);
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        // recreate rebuilds the activity; the rebuilt one must start no screen on its own.
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    /** Taps the country spinner, picks the row of its list as a user does, and asks for that country's rates. */
    private static void chooseCountry(CallRateList rates, Spinner countries, int row, String country, String firstRate) {
        // performClick opens the spinner's popup, which ShadowListPopupWindow then returns as the
        // latest list popup.
        countries.performClick();
        ListView choices = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        choices.performItemClick(null, row, row);
        // The pick reaches the spinner through the main looper, so the looper is idled before the
        // selection is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(country, countries.getSelectedItem());
        rates.findViewById(R.id.btn).performClick();
        ListView list = rates.findViewById(R.id.callratelist);
        // Two rows whose first row names the chosen country show the new country's rates have
        // replaced the previous ones.
        Backend.idleUntil(() -> list.getAdapter().getCount() == 2 && country.equals(
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtRateCountry)).getText().toString()));
        // The row is built straight from the adapter, so the check does not depend on how the
        // ListView laid out its children.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(firstRate, ((TextView) first.findViewById(R.id.txtRateCost)).getText().toString());
    }

    @Test
    public void theRatesOfAChosenCountryAreListedAndFilteredWithANoRecordMessage() {
        CallRateList rates = Robolectric.buildActivity(CallRateList.class).setup().get();
        Spinner countries = rates.findViewById(R.id.countryDropdown);
        ListView list = rates.findViewById(R.id.callratelist);
        // Nine countries in the spinner and an adapter on the list mean start-up loading has
        // finished.
        Backend.idleUntil(() -> countries.getCount() == 9 && list.getAdapter() != null);

        // Rows 3 and 7 are the spinner positions of the named countries; each call also checks the
        // text of the first rate.
        chooseCountry(rates, countries, 3, "Kenya", "Rate: 0.0800 USD/min");
        chooseCountry(rates, countries, 7, "United Kingdom", "Rate: 0.0200 USD/min");

        EditText filter = rates.findViewById(R.id.etAllContSearch);
        TextView empty = rates.findViewById(R.id.empty);
        filter.setText("mobile");
        // Only one of the two United Kingdom rates matches "mobile".
        Backend.idleUntil(() -> list.getAdapter().getCount() == 1);
        // No United Kingdom row matches "kenya", so the adapter empties and the no-record view
        // appears.
        filter.setText("kenya");
        Backend.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("No Record(s) Found.", empty.getText().toString());
        filter.setText("");
        // Clearing the filter brings both rows back and hides the message.
        Backend.idleUntil(() -> list.getAdapter().getCount() == 2 && empty.getVisibility() != View.VISIBLE);
    }

    @Test
    public void aTapOnBlankSearchTextLeavesItAndAClosedRatesScreenNoLongerListensForNoRecords() {
        ActivityController<CallRateList> screen = Robolectric.buildActivity(CallRateList.class).setup();
        Spinner countries = screen.get().findViewById(R.id.countryDropdown);
        ListView list = screen.get().findViewById(R.id.callratelist);
        Backend.idleUntil(() -> countries.getCount() == 9 && list.getAdapter() != null);

        EditText filter = screen.get().findViewById(R.id.etAllContSearch);
        // Whitespace-only text that the tap below must leave as it is.
        filter.setText("   ");
        long now = SystemClock.uptimeMillis();
        // Lifts a touch one pixel inside the field's right edge, at y = 10.
        filter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, filter.getRight() - 1, 10, 0));
        assertEquals("   ", filter.getText().toString());

        // The action must match the one the screen registers its receiver for.
        Intent noRecord = new Intent("com.calrevel.mobiledialer.callRate.no_record_found");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(noRecord));
        // Running pause, stop and destroy must remove the receiver that was present while the
        // screen was alive.
        screen.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(noRecord));
    }
}
