package com.calrevel.mobiledialer.ui.view.kotlin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.MainActivity;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.SipProfile;
import com.calrevel.mobiledialer.helper.PrefManager;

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");

        Login login = login("15550001", "demo1234");
        Backend.idleUntil(login::isFinishing);

        PrefManager pref = new PrefManager(app);
        assertTrue(pref.isLoggedIn());
        assertEquals("Demo", pref.getSignUpCredential().get("first_name"));
        assertEquals("358240051111110", pref.getKEY_DeviceId());
        assertEquals("358240051111110", backend.server.store().findByNumber("15550001").deviceId);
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
        Backend.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertTrue(!new PrefManager(login).isLoggedIn());
    }
}
