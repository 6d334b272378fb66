package com.calrevel.mobiledialer.ui.view.kotlin.callingcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.ui.view.kotlin.login.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallingCardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The activity that the started intent opens, created and shown.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void theHubOpensFromTheLogInScreenAndItsBackKeyLeadsThere() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tvCallingCard).performClick();
        GoBack hub = open(GoBack.class, shadowOf(login).getNextStartedActivity());

        hub.findViewById(R.id.rlSaveCard).performClick();
        assertEquals(CallingCard.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.rlMakeCall).performClick();
        assertEquals(MakeCall.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.onBackPressed();
        assertEquals(Login.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
