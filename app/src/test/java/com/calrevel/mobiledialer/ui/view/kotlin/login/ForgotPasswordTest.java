/*
 * Drives both forgot-password screens and checks the result in the account store of an in-process
 * server that each test starts and stops. Tests on ForgotPassword_old first build Login and wait
 * for the country record in GlobalClass, because that screen's country spinner is checked against
 * that record.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.server.stop();
    }

    @Test
    public void aNewPasswordIsSentToTheAccountsEmail() {
        ForgotPassword_new forgot = Robolectric.buildActivity(ForgotPassword_new.class).setup().get();
        ((EditText) forgot.findViewById(R.id.eEmail)).setText("demo@example.com");
        forgot.findViewById(R.id.btnSubmit).performClick();
        // The check is only a peek, so the started intent is still there for the assertion below
        // to take.
        Backend.idleUntil(() -> shadowOf(forgot).peekNextStartedActivity() != null);

        assertEquals(Login.class.getName(), shadowOf(forgot).getNextStartedActivity().getComponent().getClassName());
        // The test checks only that the password differs from the account's starting one, not what
        // the new value is.
        assertNotEquals("demo1234", backend.server.store().findByNumber("15550001").password);
    }

    @Test
    public void aNewPasswordIsSentToTheNumberOfTheChosenCountryTheLastOneIncluded() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The last test counts the spinner's entries against this record, so it must be loaded
        // before ForgotPassword_old is built.
        Backend.idleUntil(() -> GlobalClass.getInstance().getCountryRecord(login) != null);
        ForgotPassword_old forgot = Robolectric.buildActivity(ForgotPassword_old.class).setup().get();
        Spinner country = forgot.findViewById(R.id.country);
        // The loop has no break, so if the name appeared twice, the later position would be the
        // one left selected.
        for (int i = 0; i < country.getCount(); i++) {
            if ("United States".equals(country.getItemAtPosition(i))) {
                country.setSelection(i);
            }
        }
        // Runs the main looper's pending tasks so the spinner's selection is delivered before the
        // number is typed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) forgot.findViewById(R.id.eEmail)).setText("5550001");
        forgot.findViewById(R.id.btnSubmit).performClick();
        Backend.idleUntil(forgot::isFinishing);

        assertNotEquals("demo1234", backend.server.store().findByNumber("15550001").password);
    }

    @Test
    public void theCountriesAreListedOnceAfterTheScreenResumesAgain() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Backend.idleUntil(() -> GlobalClass.getInstance().getCountryRecord(login) != null);
        ActivityController<ForgotPassword_old> forgot = Robolectric.buildActivity(ForgotPassword_old.class).setup();
        // The screen is paused and resumed on top of setup; if resuming added the countries again,
        // the count would be twice the record's size.
        forgot.pause().resume();
        Spinner country = forgot.get().findViewById(R.id.country);
        assertEquals(GlobalClass.getInstance().getCountryRecord(login).size(), country.getCount());
    }
}
