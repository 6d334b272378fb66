/*
 * Robolectric tests of MainActivity, the home screen, against a Backend whose server store the
 * tests edit and read. They cover the drawer header and settings loaded at start, logging out from
 * the menu and from an inactive-account dialog on two different screens, and the share, rate and
 * add-contact intents. They also cover a referral code sent from the header, the update prompt for
 * an old version name, and back navigation from a drawer screen. Each test starts a fresh Backend
 * and logs in the demo account before any activity is built. The server is stopped after each
 * test, and assertions read results back through PrefManager or the server's store.
 */
package com.calrevel.mobiledialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.calrevel.mobiledialer.helper.PrefManager;
import com.calrevel.mobiledialer.ui.view.kotlin.Home_tab;
import com.calrevel.mobiledialer.ui.view.kotlin.login.Login;
import com.calrevel.mobiledialer.ui.view.kotlin.payment.RefillRecharge;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Created anew per test and stopped in tearDown; tests change its store's accounts before
     * building an activity to steer what the app receives.
     */
    private Backend backend;
    private Application app;
    /**
     * Reads the same preferences the app writes, so logout, loaded settings and the chosen invite
     * app can be asserted.
     */
    private PrefManager pref;

    @Before
    public void setUp() {
        backend = new Backend();
        app = RuntimeEnvironment.getApplication();
        pref = new PrefManager(app);
        // Runs before any activity is built, so every screen starts logged in as account 15550001,
        // the number the tests later look up in the store.
        Backend.logIn("15550001", "demo1234");
    }

    @After
    public void tearDown() {
        // Stopping the server after each test keeps one test's server from outliving it into the
        // next test's Backend.
        backend.server.stop();
    }

    @Test
    public void theDrawerHeaderShowsTheAccountAndTheSettingsAreLoadedAtStart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView balance = main.findViewById(R.id.balance);
        // The balance and both settings arrive asynchronously, so the wait covers all three before
        // any of them is asserted.
        Backend.idleUntil(() -> balance.getText().length() > 0 && pref.getKey_ContactUs() != null && pref.getKeyPaypalClientid() != null);

        assertEquals("User ID: Demo User", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals("Acc Num: 15550001", ((TextView) main.findViewById(R.id.phnnumber)).getText().toString());
        // The localized header string and the amount are joined by a single space.
        assertEquals(main.getString(R.string.balance_header) + " 12.50", balance.getText().toString());
        // Expected values are read from the server's store instead of being written out, so the
        // test follows whatever settings the store holds.
        assertEquals(backend.server.store().setting("contact_us"), pref.getKey_ContactUs());
        assertEquals(backend.server.store().paypalSettings().get("paypal_clientid").getAsString(), pref.getKeyPaypalClientid());
    }

    @Test
    public void logOutFromTheOverflowMenuReturnsToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.logout);
        // The confirmation is found as the latest dialog, and its button is found by its logout
        // label instead of by an id.
        Backend.clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.logout));
        // Logout finishes MainActivity, so waiting for isFinishing ensures the preference change
        // and the Login start have happened before the checks.
        Backend.idleUntil(main::isFinishing);

        assertFalse(pref.isLoggedIn());
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anInactiveAccountIsLoggedOutWhenItsDialogIsConfirmed() {
        // Marking the account inactive before MainActivity is built makes the account state
        // fetched at start produce the inactive-account dialog.
        backend.server.store().findByNumber("15550001").active = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.account_inactive), shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click, so the logout and the Login start are complete
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pref.isLoggedIn());
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScreenOutsideTheHomeScreenReachesTheRealLogOut() {
        backend.server.store().findByNumber("15550001").active = false;
        RefillRecharge refill = Robolectric.buildActivity(RefillRecharge.class).setup().get();
        ((EditText) refill.findViewById(R.id.voucher_no)).setText("1000200030");
        refill.findViewById(R.id.btnRecharge).performClick();
        // Other alert dialogs can show first, so the wait matches the inactive-account title
        // instead of accepting any dialog.
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && app.getString(R.string.account_inactive).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pref.isLoggedIn());
        // Login is started from the refill screen itself, which shows that a screen other than
        // MainActivity carries out the logout.
        assertEquals(Login.class.getName(), shadowOf(refill).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareRateAndAddContactSendTheirIntents() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.openFromDrawer(main, R.id.nav_shareapp);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must carry the store link for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.calrevel.mobiledialer"));
        // The chooser reports the app picked to ApplicationSelectorReceiver, which stores its name.
        PackageInfo mail = new PackageInfo();
        // An installed package with a fixed label gives the receiver an app name to resolve from
        // the chosen component's package.
        mail.packageName = "org.example.mail";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        mail.applicationInfo.nonLocalizedLabel = "Example Mail";
        shadowOf(main.getPackageManager()).installPackage(mail);
        IntentSender chosen = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Sending the chooser's result IntentSender with EXTRA_CHOSEN_COMPONENT imitates the user
        // picking the installed app, and idling delivers that broadcast.
        chosen.sendIntent(main, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName(mail.packageName, "Compose")), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Example Mail", pref.getInviteAppName());

        Backend.openFromDrawer(main, R.id.nav_rateapp);
        // Rate opens the market details URI for this package.
        assertEquals(Uri.parse("market://details?id=com.calrevel.mobiledialer"), shadowOf(main).getNextStartedActivity().getData());

        shadowOf(main).clickMenuItem(R.id.iadd_contact);
        assertEquals(ContactsContract.Intents.Insert.ACTION, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void aReferralCodeEnteredFromTheDrawerHeaderReachesTheServer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the points view in the drawer header opens the referral dialog, which is then
        // found as the latest dialog.
        main.findViewById(R.id.tv_poitns).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.referCode)).setText("FRIEND42");
        dialog.findViewById(R.id.btnReferCodeOk).performClick();
        // The code is checked on the server, so the test waits until the store holds a referral
        // for the account before comparing it.
        Backend.idleUntil(() -> backend.server.store().referralCode(backend.server.store().findByNumber("15550001")) != null);
        assertEquals("FRIEND42", backend.server.store().referralCode(backend.server.store().findByNumber("15550001")));
    }

    @Test
    public void anOldVersionIsAskedToUpdateAtStart() {
        // Setting the installed version name to 0.9 before start makes the version check find 1.0
        // newer, and that number appears in the message.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version (1.0) is available. Please update the app.", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the update prompt opens the same market details URI as rating does.
        assertEquals(Uri.parse("market://details?id=com.calrevel.mobiledialer"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void backFromADrawerScreenReturnsToTheHomeScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.openFromDrawer(main, R.id.nav_contactus);
        main.onBackPressed();
        // Back from a drawer fragment puts Home_tab back in R.id.frame instead of finishing the
        // activity; idling lets that fragment transaction commit.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Home_tab);
    }
}
