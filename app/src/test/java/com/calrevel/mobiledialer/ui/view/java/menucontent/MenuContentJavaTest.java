/*
 * Drives the navigation drawer of a logged-in MainActivity against the in-process Backend. setUp
 * builds the activity for each test, and tearDown stops the server. One test buys the first
 * available number, then checks that it appears under purchased numbers and that its price comes
 * off the balance. The other test checks that the Contact Us screen shows the value PrefManager
 * loaded at start.
 */
package com.calrevel.mobiledialer.ui.view.java.menucontent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.MainActivity;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.helper.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuContentJavaTest {

    private Backend backend;
    private MainActivity main;

    @Before
    public void setUp() {
        backend = new Backend();
        Backend.logIn("15550001", "demo1234");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.server.stop();
    }

    /**
     * Copies the adapter's items as String.valueOf text, so rows compare by their string form; an
     * empty list gives an empty result.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return rows;
    }

    @Test
    public void aBoughtNumberIsListedAsPurchasedAndItsPriceLeavesTheBalance() {
        ListView available = Backend.openFromDrawer(main, R.id.nav_available_did).getView().findViewById(R.id.didlist);
        // The list fills from the backend asynchronously, so the test waits for all three rows
        // before reading them.
        Backend.idleUntil(() -> available.getCount() == 3);
        String row = "12125550100: setup 1.00, 2.00 a month";
        assertEquals(0, rows(available).indexOf(row));
        shadowOf(available).performItemClick(0);
        // Confirms the purchase in its dialog; the wait that follows sees the bought number leave
        // the three available ones.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idleUntil(() -> available.getCount() == 2);

        ListView purchased = Backend.openFromDrawer(main, R.id.nav_purchase_did).getView().findViewById(R.id.didlist);
        Backend.idleUntil(() -> purchased.getCount() == 2);
        // The bought number is listed first, ahead of the one the account already held.
        assertEquals(Arrays.asList(row, "13105550111: setup 1.00, 2.00 a month"), rows(purchased));
        Backend.openDrawer(main);
        TextView balance = main.findViewById(R.id.balance);
        // A setup of 1.00 plus the first month's 2.00, taken from a start of 12.50, leaves 9.50.
        Backend.idleUntil(() -> (main.getString(R.string.balance_header) + " 9.50").equals(balance.getText().toString()));
    }

    @Test
    public void contactUsShowsTheAddressLoadedAtStart() {
        // The contact value is loaded asynchronously at start, so the test waits for PrefManager
        // to hold it before it opens the screen.
        Backend.idleUntil(() -> new PrefManager(RuntimeEnvironment.getApplication()).getKey_ContactUs() != null);
        TextView address = Backend.openFromDrawer(main, R.id.nav_contactus).getView().findViewById(R.id.txtContactUs);
        assertEquals("support@example.com", address.getText().toString());
    }
}
