package com.calrevel.mobiledialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calrevel.mobiledialer.helper.PrefManager;
import com.calrevel.mobiledialer.ui.view.kotlin.login.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        backend = new Backend();
        app = RuntimeEnvironment.getApplication();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.eNumber)).setText("15550001");
        ((EditText) login.findViewById(R.id.ePassword)).setText("demo1234");
        login.findViewById(R.id.btnLogin).performClick();
        Backend.idleUntil(login::isFinishing);
    }

    @After
    public void tearDown() {
        backend.server.stop();
    }

    @Test
    public void theDrawerHeaderShowsTheAccountAndTheSettingsAreLoadedAtStart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView balance = main.findViewById(R.id.balance);
        PrefManager pref = new PrefManager(app);
        Backend.idleUntil(() -> balance.getText().length() > 0 && pref.getKey_ContactUs() != null && pref.getKeyPaypalClientid() != null);

        assertEquals("User ID: Demo User", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertEquals("Acc Num: 15550001", ((TextView) main.findViewById(R.id.phnnumber)).getText().toString());
        assertEquals(main.getString(R.string.balance_header) + " 12.50", balance.getText().toString());
        assertEquals(backend.server.store().setting("contact_us"), pref.getKey_ContactUs());
        assertEquals("USD", pref.getcurrecny());
    }
}
