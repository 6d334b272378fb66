/*
 * Runs one end-to-end call under Robolectric against an in-process Backend. setUp logs in a test
 * account. The test starts the SIP service, opens MainActivity, switches two codecs off on the
 * Codecs screen, then taps a number on the dial pad and dials it. It waits for a new call detail
 * record and a balance refresh, then checks the SIP offer the backend logged, the last record's
 * fields, and the debit and new balance against a cost worked out in the test. tearDown destroys
 * the service only if a test started one, then stops the backend server.
 */
package com.calrevel.mobiledialer.ui.view.java.dialpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.MainActivity;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.service.SipService;
import com.calrevel.mobiledialer.standin.Account;
import com.calrevel.mobiledialer.standin.Store;
import com.calrevel.mobiledialer.ui.view.java.option.Codecs;
import com.calrevel.mobiledialer.ui.view.java.option.SettingsScreensTest;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class Dialpad_tabTest {

    /**
     * Indexed by digit value, so DIGITS[c - '0'] turns a character from '0' to '9' into its key;
     * any other character would fall outside the array.
     */
    private static final int[] DIGITS = {R.id.digit0, R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5,
            R.id.digit6, R.id.digit7, R.id.digit8, R.id.digit9};

    private Backend backend;
    private ServiceController<SipService> service;

    @Before
    public void setUp() {
        backend = new Backend();
        Backend.logIn("15550001", "demo1234");
    }

    @After
    public void tearDown() {
        // service stays null if a test fails before startSipService, so only a started service is
        // destroyed.
        if (service != null) {
            service.destroy();
        }
        backend.server.stop();
    }

    @Test
    public void aNumberDialledIsCalledFromTheAccountWithTheEnabledCodecsAnsweredEndedAndBilled() {
        Application app = RuntimeEnvironment.getApplication();
        Store store = backend.server.store();
        Account account = store.findByNumber("15550001");
        // The row count is taken before the call so the wait below can spot the new row even when
        // earlier records exist.
        int records = store.rows("cdrs", account).size();
        // A one-second call makes billseconds, and so the cost below, fixed and predictable.
        backend.server.sip().setCallSeconds(1);
        service = Backend.startSipService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView balance = main.findViewById(R.id.balance);
        // The connection snackbar and a filled-in balance show the session is up before any key is
        // tapped.
        Backend.idleUntil(() -> main.findViewById(R.id.snackbar_message) != null && balance.getText().length() > 0);
        assertEquals("Connected", ((TextView) main.findViewById(R.id.snackbar_message)).getText().toString());
        // On the Codecs screen the user turns PCMU and GSM off: PCMA and G.722 stay.
        SettingsScreensTest.tapSettingAndItem(SettingsScreensTest.prefs(Codecs.class), 0, true);
        // Passing true presses OK after each item, which a multi-select list needs before it
        // stores the choice.
        SettingsScreensTest.tapSettingAndItem(SettingsScreensTest.prefs(Codecs.class), 3, true);


        for (char digit : "4915112345678".toCharArray()) {
            main.findViewById(DIGITS[digit - '0']).performClick();
        }
        assertEquals("4915112345678", ((EditText) main.findViewById(R.id.digits)).getText().toString());
        main.findViewById(R.id.dialButton).performClick();
        // Both conditions must hold: the record shows the call ended and was billed, and the
        // balance request must report "yes" before the balance is read.
        Backend.idleUntil(() -> store.rows("cdrs", account).size() > records
                && "yes".equals(GlobalClass.getInstance().getBalanceAPICall(app)));

        // Payload types 8 and 9 are the standard RTP/AVP numbers for PCMA and G.722, so the offer
        // carries only the two codecs still enabled.
        assertTrue(backend.messages().contains("SIP call from 15550001 to 4915112345678 offers audio RTP/AVP 8 9\n"));
        List<Map<String, String>> rows = store.rows("cdrs", account);
        // The newest record is the last row, so older calls in the store do not affect the checks.
        Map<String, String> cdr = rows.get(rows.size() - 1);
        assertEquals("4915112345678", cdr.get("callednum"));
        assertEquals("Demo User<15550001>", cdr.get("callerid"));
        assertEquals("ANSWERED", cdr.get("disposition"));
        assertEquals("STANDARD", cdr.get("calltype"));
        int seconds = Integer.parseInt(cdr.get("billseconds"));
        assertEquals(1, seconds);
        // Germany Mobile: 0.01 to connect, 0.06 a minute, in USD, the account's currency.
        double cost = Store.round4(0.01 + 0.06 * seconds / 60);
        assertEquals(Store.rate4(cost), cdr.get("debit"));
        // The expected balance is a start of 12.5 less the cost; the 1e-9 delta absorbs
        // floating-point error.
        assertEquals(Store.round4(12.5 - cost), account.balance, 1e-9);
    }
}
