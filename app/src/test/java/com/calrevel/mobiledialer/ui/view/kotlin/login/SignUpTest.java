/*
 * Fills the sign-up form, picks a country and a currency through ListingScreen, and follows the
 * new account through OTP verification to the home screen. setUp first builds Login so the country
 * and currency records in GlobalClass are loaded. It then clears the activities recorded as
 * started during that setup, so later checks see only what sign-up starts. The pick helper plays
 * out the start-for-result round trip by hand: it builds ListingScreen from the captured intent,
 * clicks a row and hands that screen's result back to SignUp.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.MainActivity;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.helper.PrefManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = new Backend();
        // The log-in screen loads the country and currency lists that sign-up picks from.
        Robolectric.buildActivity(Login.class).setup();
        Backend.idleUntil(() -> GlobalClass.getInstance().getCurrencyRecord(RuntimeEnvironment.getApplication()) != null
                && GlobalClass.getInstance().getCountryRecord(RuntimeEnvironment.getApplication()) != null);
        // Drops the activity starts recorded while Login was set up, so the first start a test
        // peeks at is the one sign-up makes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        backend.server.stop();
    }

    /** Opens ListingScreen from the sign-up form, picks the row and hands the result back. */
    private void pick(SignUp signUp, int field, int row) {
        signUp.findViewById(field).performClick();
        // The click starts ListingScreen for a result; its intent is used both to build that
        // screen and to route the result back.
        Intent listing = shadowOf(signUp).getNextStartedActivityForResult().intent;
        // Also takes the next ordinary started activity, so this start is not left to be read
        // after the sign-up click.
        shadowOf(signUp).getNextStartedActivity();
        ListingScreen screen = Robolectric.buildActivity(ListingScreen.class, listing).setup().get();
        ListView list = screen.findViewById(R.id.spinlist);
        // Clicks with the adapter's own row view, so the item listener gets a position and id both
        // equal to row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Passes ListingScreen's result code and intent to SignUp, as its onActivityResult would
        // receive them.
        shadowOf(signUp).receiveResult(listing, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private SignUp fillForm(String number, String email) {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        ((EditText) signUp.findViewById(R.id.eFirstName)).setText("Ada");
        ((EditText) signUp.findViewById(R.id.eLastName)).setText("Lovelace");
        ((EditText) signUp.findViewById(R.id.eEmail)).setText(email);
        ((EditText) signUp.findViewById(R.id.eNumber)).setText(number);
        ((EditText) signUp.findViewById(R.id.ePassword)).setText("analytical");
        // Row 1 of the country list and row 0 of the currency list; the tests do not check which
        // entries these are.
        pick(signUp, R.id.tvCountry, 1);
        pick(signUp, R.id.tvCurrency, 0);
        return signUp;
    }

    @Test
    public void aNewAccountVerifiedWithTheOtpReachesTheHomeScreen() {
        SignUp signUp = fillForm("15557770001", "ada@example.org");
        signUp.findViewById(R.id.btnSignUp).performClick();
        // Waits until sign-up's reply has started the next screen, then asserts that it is
        // OtpVerfication.
        Backend.idleUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        assertEquals(OtpVerfication.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());

        OtpVerfication otp = Robolectric.buildActivity(OtpVerfication.class).setup().get();
        ((EditText) otp.findViewById(R.id.inputOtp)).setText(backend.lastOtp("15557770001"));
        otp.findViewById(R.id.btn_verify_otp).performClick();
        Backend.idleUntil(otp::isFinishing);

        PrefManager pref = new PrefManager(otp);
        assertTrue(pref.isLoggedIn());
        assertEquals("Ada", pref.getSignUpCredential().get("first_name"));
        assertEquals(MainActivity.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongOtpIsRefusedAndResendGivesANewOne() {
        SignUp signUp = fillForm("15557770002", "grace@example.org");
        signUp.findViewById(R.id.btnSignUp).performClick();
        Backend.idleUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        String first = backend.lastOtp("15557770002");

        OtpVerfication otp = Robolectric.buildActivity(OtpVerfication.class).setup().get();
        ((EditText) otp.findViewById(R.id.inputOtp)).setText("00000");
        otp.findViewById(R.id.btn_verify_otp).performClick();
        Backend.idleUntil(() -> ShadowToast.showedToast("Invalid OTP"));

        // Resend shows once the screen's five-minute countdown has run out.
        View resend = otp.findViewById(R.id.btn_resend_otp);
        assertNotEquals(View.VISIBLE, resend.getVisibility());
        // Advances the looper's clock through the whole countdown without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        // First waits for the server to issue a new code, then for the screen to store that same
        // code, so the comparison below uses the resent value.
        Backend.idleUntil(() -> !first.equals(backend.lastOtp("15557770002")));
        Backend.idleUntil(() -> backend.lastOtp("15557770002").equals(new PrefManager(otp).getKey_OTPNUMBER()));
        assertNotEquals(first, new PrefManager(otp).getKey_OTPNUMBER());
    }

    @Test
    public void aMissingCountryIsAskedForBeforeAnythingIsSent() {
        // Every text field is filled, but no country or currency is picked, since those are set
        // only through ListingScreen.
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        for (int id : new int[]{R.id.eFirstName, R.id.eLastName, R.id.eNumber, R.id.ePassword}) {
            ((EditText) signUp.findViewById(id)).setText("x1");
        }
        ((EditText) signUp.findViewById(R.id.eEmail)).setText("x@example.org");
        signUp.findViewById(R.id.btnSignUp).performClick();

        // The dialog is read right after the click with no wait, because validation fails before
        // anything is sent.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(signUp.getString(R.string.ent_country), message.getText().toString());
        // No OTP exists for the typed number, which shows that no sign-up request reached the
        // server.
        assertEquals(null, backend.lastOtp("x1"));
    }
}
