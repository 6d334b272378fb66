package com.calrevel.mobiledialer.ui.view.kotlin.menucontent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MenuContentTest {

    private Backend backend;
    private Application app;
    private Account account;
    private MainActivity main;
    private ServiceController<SipService> service;

    @Before
    public void setUp() {
        backend = new Backend();
        app = RuntimeEnvironment.getApplication();
        account = backend.server.store().findByNumber("15550001");
        Backend.logIn("15550001", "demo1234");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        Backend.idleUntil(() -> "Demo".equals(first.getText().toString()));
        email.setText("demo@example");
        screen.findViewById(R.id.pfBtnSubmit).performClick();
        assertEquals(main.getString(R.string.should_proper_email), String.valueOf(email.getError()));

        first.setText("Dana");
        email.setText("dana@example.com");
        screen.findViewById(R.id.pfBtnSubmit).performClick();
        Backend.idleUntil(() -> "Dana".equals(new PrefManager(app).getKEY_FrstNAME()));
        assertEquals("dana@example.com", account.email);
        Backend.openDrawer(main);
        TextView name = main.findViewById(R.id.name);
        Backend.idleUntil(() -> "User ID: Dana User".equals(name.getText().toString()));
    }

    /** EditProfile, the twin that nothing opens, in the home screen's frame. */
    @Test
    public void theOldEditProfileLoadsCityZipAndCountryAndSavesThem() {
        Backend.idleUntil(() -> GlobalClass.getInstance().getCountryRecord(app) != null);
        EditProfile edit = new EditProfile();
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
        service = Robolectric.buildService(SipService.class, intent).create().startCommand(0, 0);
        Backend.idleUntil(() -> registrations() == 1);

        View screen = Backend.openFromDrawer(main, R.id.nav_changepass).getView();
        ((EditText) screen.findViewById(R.id.oldpassword)).setText("demo1234");
        ((EditText) screen.findViewById(R.id.newpassword)).setText("Secret#2024");
        ((EditText) screen.findViewById(R.id.confirmpassword)).setText("Secret#2024");
        screen.findViewById(R.id.submit_changepass).performClick();
        // The provider takes a REGISTER only with the account's (now new) password.
        Backend.idleUntil(() -> registrations() == 2);
        assertEquals("Secret#2024", new PrefManager(app).getKeyPassword());
        Backend.logIn("15550001", "Secret#2024");
    }

    private long registrations() {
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
