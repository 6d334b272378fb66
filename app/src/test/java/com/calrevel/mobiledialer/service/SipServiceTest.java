/*
 * Robolectric tests that the SIP service registers the logged-in account with the Backend server
 * and that the home screen reports the outcome in a snackbar. homeScreenSnackbar builds
 * MainActivity, starts SipService with an explicit package-bound action intent, and waits until a
 * snackbar message view exists. The two tests differ only in whether the server still accepts the
 * password stored at login.
 */
package com.calrevel.mobiledialer.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.MainActivity;
import com.calrevel.mobiledialer.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {

    private Backend backend;
    /**
     * Kept so tearDown can destroy the service a test started; it stays null if the test never
     * reached that point.
     */
    private ServiceController<SipService> service;

    @Before
    public void setUp() {
        backend = new Backend();
        Backend.logIn("15550001", "demo1234");
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        backend.server.stop();
    }

    /** The home screen, then the SIP service as MainActivity starts it; the SIP status snackbar's text once shown. */
    private String homeScreenSnackbar() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = new Intent("com.calrevel.mobiledialer.service.SipService").setPackage(app.getPackageName());
        // create followed by startCommand with flags and start id 0 runs onStartCommand once, as a
        // real start would.
        service = Robolectric.buildService(SipService.class, intent).create().startCommand(0, 0);
        Backend.idleUntil(() -> main.findViewById(R.id.snackbar_message) != null);
        return ((TextView) main.findViewById(R.id.snackbar_message)).getText().toString();
    }

    @Test
    public void theAccountRegistersWithItsStoredPasswordAndTheHomeScreenSaysConnected() {
        assertEquals("Connected", homeScreenSnackbar());
    }

    @Test
    public void aPasswordTheProviderRefusesLeavesTheAccountDisconnected() {
        // Changing the server-side password after login leaves the app holding the old one, so
        // registration is refused.
        backend.server.store().findByNumber("15550001").password = "changed";
        assertEquals("Disconnected", homeScreenSnackbar());
    }
}
