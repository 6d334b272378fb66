/*
 * Logs in through the Login screen against an in-process server and checks where each reply leads.
 * A success stores the account, writes a SIP profile and opens the home screen. A refusal shows
 * the server's message as a toast. An account with a pending OTP goes to the login OTP screen. The
 * login helper only fills the form and clicks, so each test then waits for the outcome it expects.
 * OTP codes are read back from Backend so the tests can type the one the server issued.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.MainActivity;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.SipProfile;
import com.calrevel.mobiledialer.helper.PrefManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.server.stop();
    }

    /**
     * Returns right after the click, before the reply has been handled, so callers must wait for
     * its effect.
     */
    private Login login(String number, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.eNumber)).setText(number);
        ((EditText) login.findViewById(R.id.ePassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void logInStoresTheAccountWithTheDeviceIdAndOpensTheHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // A known device id, so the test can check that it reached both the local preferences and
        // the server's account record.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");

        Login login = login("15550001", "demo1234");
        Backend.idleUntil(login::isFinishing);

        PrefManager pref = new PrefManager(app);
        assertTrue(pref.isLoggedIn());
        assertEquals("Demo", pref.getSignUpCredential().get("first_name"));
        assertEquals("358240051111110", pref.getKEY_DeviceId());
        assertEquals("358240051111110", backend.server.store().findByNumber("15550001").deviceId);
        // Reads the SIP accounts that login wrote to the content provider; only the first row is
        // checked, and its data field must hold the typed password.
        Cursor c = app.getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
        c.moveToFirst();
        SipProfile account = new SipProfile(c);
        assertEquals("15550001", account.username);
        assertEquals("demo1234", account.data);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        Login login = login("15550001", "wrong-one");
        // Any toast ends the wait; the next line then checks that it carries the server's wording.
        Backend.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        // Nothing is stored as logged in after the refusal.
        assertTrue(!new PrefManager(login).isLoggedIn());
    }

    @Test
    public void anUnknownNumberAndAnInactiveAccountAreRefusedWithTheServersMessage() {
        login("19990000000", "demo1234");
        Backend.idleUntil(() -> ShadowToast.showedToast("No account found with number 19990000000"));
        login("15550002", "demo1234");
        // showedToast looks through every toast shown so far, so this message is found even though
        // the first login's toast also exists.
        Backend.idleUntil(() -> ShadowToast.showedToast("Your account is inactive. Please contact support."));
    }

    @Test
    public void anAccountWithItsOtpPendingIsVerifiedOnTheLoginOtpScreen() {
        // Signs up straight in the server's store, leaving the account with its OTP pending, so
        // logging in leads to the OTP screen instead of home.
        backend.server.store().signUp("Alan", "Turing", "alan3@example.org", "15557770003", "enigma12", "1", "1", "Android", "");
        Login login = login("15557770003", "enigma12");
        Backend.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(Otpverificationlogin.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        Otpverificationlogin otp = Robolectric.buildActivity(Otpverificationlogin.class).setup().get();
        ((EditText) otp.findViewById(R.id.inputOtp)).setText(backend.lastOtp("15557770003"));
        otp.findViewById(R.id.btn_verify_otp).performClick();
        Backend.idleUntil(otp::isFinishing);

        assertTrue(new PrefManager(otp).isLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resendOnTheLoginOtpScreenStoresTheNewOtp() {
        backend.server.store().signUp("Alan", "Turing", "alan4@example.org", "15557770004", "enigma12", "1", "1", "Android", "");
        Login login = login("15557770004", "enigma12");
        Backend.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The code issued at login, kept so the test can tell when resend has replaced it.
        String first = backend.lastOtp("15557770004");

        Otpverificationlogin otp = Robolectric.buildActivity(Otpverificationlogin.class).setup().get();
        // Resend shows once the screen's five-minute countdown has run out.
        View resend = otp.findViewById(R.id.btn_resend_otp);
        assertNotEquals(View.VISIBLE, resend.getVisibility());
        // Moves the main looper's clock forward by the whole countdown, so no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        // The stored code changes only once the resend reply has been handled, so waiting on it
        // avoids reading the old code.
        Backend.idleUntil(() -> !first.equals(new PrefManager(otp).getKey_OTPNUMBER()));
        // Checks that the stored code is the server's latest, not just a different one.
        assertEquals(backend.lastOtp("15557770004"), new PrefManager(otp).getKey_OTPNUMBER());
    }
}
