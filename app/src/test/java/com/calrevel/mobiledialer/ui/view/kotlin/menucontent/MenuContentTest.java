/*
 * Exercises the home screen's drawer pages for a logged-in account: profile editing, password
 * change, log-out and about, plus EditProfile placed in the frame by hand. Every test starts from
 * the MainActivity built in setUp. The password tests check both the local preference and the
 * server's account, and one starts SipService and counts its registered broadcasts to see it
 * register again. Two tests hold the store's lock while the home screen is destroyed, so the reply
 * is handled only after the screen is gone. The test with fixed replies runs the main looper one
 * task at a time.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.menucontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.MainActivity;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.helper.PrefManager;
import com.calrevel.mobiledialer.service.SipService;
import com.calrevel.mobiledialer.standin.Account;
import com.calrevel.mobiledialer.standin.Store;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuContentTest {

    private Backend backend;
    private Application app;
    /**
     * The server's record for the logged-in account; it is read again after saves to see what
     * reached the server.
     */
    private Account account;
    /**
     * Kept beside main so a test can take the home screen through pause, stop and destroy.
     */
    private ActivityController<MainActivity> home;
    private MainActivity main;
    /**
     * Set only by the test that starts SipService; tearDown destroys it only when it is set.
     */
    private ServiceController<SipService> service;

    @Before
    public void setUp() {
        backend = new Backend();
        app = RuntimeEnvironment.getApplication();
        account = backend.server.store().findByNumber("15550001");
        // The login happens before MainActivity is built, so the home screen opens for this
        // account.
        Backend.logIn("15550001", "demo1234");
        home = Robolectric.buildActivity(MainActivity.class).setup();
        main = home.get();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        backend.server.stop();
    }

    @Test
    public void anEditedNameIsSavedAndShownInTheDrawerHeader() {
        View screen = Backend.openFromDrawer(main, R.id.nav_editprofile).getView();
        EditText first = screen.findViewById(R.id.ePfFirstName);
        EditText email = screen.findViewById(R.id.ePfEmail);
        // Waits until the loaded profile has filled the first name before anything is typed.
        Backend.idleUntil(() -> "Demo".equals(first.getText().toString()));
        // An email the form refuses, with the error shown on the field itself.
        email.setText("demo@example");
        screen.findViewById(R.id.pfBtnSubmit).performClick();
        assertEquals(main.getString(R.string.should_proper_email), String.valueOf(email.getError()));

        first.setText("Dana");
        email.setText("dana@example.com");
        screen.findViewById(R.id.pfBtnSubmit).performClick();
        // The first name reaches the preferences after the save is answered; the server's record
        // then holds the new email.
        Backend.idleUntil(() -> "Dana".equals(new PrefManager(app).getKEY_FrstNAME()));
        assertEquals("dana@example.com", account.email);
        Backend.openDrawer(main);
        TextView name = main.findViewById(R.id.name);
        // The header shows a fixed label before the first and last name; the last name was not
        // edited, so it is the account's existing one.
        Backend.idleUntil(() -> "User ID: Dana User".equals(name.getText().toString()));
    }

    /** EditProfile, the twin that nothing opens, in the home screen's frame. */
    @Test
    public void theOldEditProfileLoadsCityZipAndCountryAndSavesThem() {
        // The country record must be loaded before EditProfile is added, since its spinner is
        // checked for a country name below.
        Backend.idleUntil(() -> GlobalClass.getInstance().getCountryRecord(app) != null);
        EditProfile edit = new EditProfile();
        // commitNow attaches the fragment synchronously, so getView is ready on the next line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame, edit).commitNow();
        EditText city = edit.getView().findViewById(R.id.ePfcity);
        Backend.idleUntil(() -> "New York".equals(city.getText().toString()));
        assertEquals("United States", ((Spinner) edit.getView().findViewById(R.id.country)).getSelectedItem());

        city.setText("Boston");
        edit.getView().findViewById(R.id.pfBtnSubmit).performClick();
        Backend.idleUntil(() -> "Boston".equals(account.city));
        assertEquals(8, account.countryId);
    }

    @Test
    public void aChangedPasswordLogsInAndTheSipAccountRegistersAgainWithIt() {
        Intent intent = new Intent("com.calrevel.mobiledialer.service.SipService").setPackage(app.getPackageName());
        // The intent names the app's package, so it resolves to SipService; startCommand then runs
        // the service's start path.
        service = Robolectric.buildService(SipService.class, intent).create().startCommand(0, 0);
        // One registered broadcast marks the first registration, made with the starting password.
        Backend.idleUntil(() -> registrations() == 1);

        View screen = Backend.openFromDrawer(main, R.id.nav_changepass).getView();
        ((EditText) screen.findViewById(R.id.oldpassword)).setText("demo1234");
        ((EditText) screen.findViewById(R.id.newpassword)).setText("Secret#2024");
        ((EditText) screen.findViewById(R.id.confirmpassword)).setText("Secret#2024");
        screen.findViewById(R.id.submit_changepass).performClick();
        // The provider takes a REGISTER only with the account's (now new) password.
        Backend.idleUntil(() -> registrations() == 2);
        // The new password is stored locally, and logging in with it shows the server changed it
        // too.
        assertEquals("Secret#2024", new PrefManager(app).getKeyPassword());
        Backend.logIn("15550001", "Secret#2024");
    }

    /** The change-password form, filled and submitted. */
    private void changePassword(View screen) {
        ((EditText) screen.findViewById(R.id.oldpassword)).setText("demo1234");
        ((EditText) screen.findViewById(R.id.newpassword)).setText("Secret#2024");
        ((EditText) screen.findViewById(R.id.confirmpassword)).setText("Secret#2024");
        screen.findViewById(R.id.submit_changepass).performClick();
    }

    @Test
    public void aChangePasswordReplyThatRefusesOrLacksAKeyClosesTheSpinnerAndShowsItsError() throws Exception {
        View screen = Backend.openFromDrawer(main, R.id.nav_changepass).getView();
        // Two refusals, each paired with the toast text it should produce: one has an empty
        // success field, the other has no success key at all.
        String[][] replies = {{"{\"response_code\":\"202\",\"success\":\"\",\"error\":\"Refused\"}", "Refused"},
                {"{\"response_code\":\"202\",\"error\":\"Refused again\"}", "Refused again"}};
        for (String[] reply : replies) {
            // Each round gets a server that answers every request with that round's reply; it is
            // stopped at the end of the round.
            HttpServer server = Backend.answerEveryRequestWith(reply[0]);
            changePassword(screen);
            // a task at a time, not Backend.idleUntil: a spinner left showing animates without end
            long end = System.currentTimeMillis() + 10000;
            while (!reply[1].equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
                // When the main looper has nothing to run, a short sleep gives the HTTP reply time
                // to arrive on its own thread.
                if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    Thread.sleep(20);
                } else {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
            assertEquals(reply[1], ShadowToast.getTextOfLatestToast());
            // The progress dialog must be closed after the error, not left showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            server.stop(0);
        }
        // Neither refused change touched the stored password.
        assertEquals("demo1234", new PrefManager(app).getKeyPassword());
    }

    @Test
    public void aPasswordChangeAnsweredAfterTheHomeScreenClosedIsStillStored() {
        View screen = Backend.openFromDrawer(main, R.id.nav_changepass).getView();
        Store store = backend.server.store();
        // While this lock is held, the server cannot answer, so the home screen is destroyed
        // before the password-change reply comes back.
        synchronized (store) {
            changePassword(screen);
            home.pause().stop().destroy();
        }
        // The reply still reaches the preferences after the activity is gone.
        Backend.idleUntil(() -> "Secret#2024".equals(new PrefManager(app).getKeyPassword()));
    }

    @Test
    public void aLogOutAnsweredAfterTheHomeScreenClosedSaysSo() {
        Backend.openFromDrawer(main, R.id.nav_aboutapp);
        // The logout menu item asks for confirmation in a dialog.
        shadowOf(main).clickMenuItem(R.id.logout1);
        Store store = backend.server.store();
        synchronized (store) {
            // Clicks the dialog button labelled with the logout string, while the lock holds the
            // reply back until the home screen is destroyed.
            Backend.clickButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.logout));
            home.pause().stop().destroy();
        }
        Backend.idleUntil(() -> "You have been logged out".equals(ShadowToast.getTextOfLatestToast()));
        // Both the toast and the cleared login come from the reply handled after destroy.
        assertFalse(new PrefManager(app).isLoggedIn());
    }

    @Test
    public void theOldEditProfileAsksForACountryWhenItsProfileCouldNotBeLoaded() {
        // Points the base URL at port 1 on the loopback address, so loading the profile fails.
        System.setProperty("dialer.base_url", "http://127.0.0.1:1/");
        EditProfile edit = new EditProfile();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame, edit).commitNow();
        View screen = edit.getView();
        // Waits for the loading dialog to close after the failed request.
        Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        int[] fields = {R.id.ePfFirstName, R.id.ePfLastName, R.id.ePfEmail, R.id.ePfMobileNum, R.id.ePfcity, R.id.ePfZipCode};
        String[] values = {"Dana", "User", "dana@example.com", "15550001", "Boston", "02101"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        screen.findViewById(R.id.pfBtnSubmit).performClick();
        // Every text field is filled but no country is chosen, so the error lands on the hidden
        // country error view.
        assertEquals(main.getString(R.string.ent_country), String.valueOf(((TextView) screen.findViewById(R.id.tvInvisibleCountryError)).getError()));
    }

    private long registrations() {
        // Counts the account-status broadcasts that report registered, among all broadcasts sent
        // during this test.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> SipService.ACTION_ACCOUNT_STATUS.equals(i.getAction()) && i.getBooleanExtra(SipService.EXTRA_REGISTERED, false))
                .count();
    }

    @Test
    public void aboutShowsTheVersion() {
        View screen = Backend.openFromDrawer(main, R.id.nav_aboutapp).getView();
        assertEquals("Version: 1.0", ((TextView) screen.findViewById(R.id.txtAppVersion)).getText().toString());
    }
}
