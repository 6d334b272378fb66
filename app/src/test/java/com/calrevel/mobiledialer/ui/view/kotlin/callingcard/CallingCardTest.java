package com.calrevel.mobiledialer.ui.view.kotlin.callingcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.utils.PreferencesWrapper;
import com.calrevel.mobiledialer.ui.view.kotlin.login.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /**
     * The card form as the screen shows it: name, access number, PIN option, PIN, pause before
     * PIN, prefix, pause before number.
     */
    private static List<String> form(CallingCard card) {
        List<String> form = new ArrayList<>(List.of(text(card, R.id.cCardName), text(card, R.id.cAccessNumber)));
        form.add(String.valueOf(((Spinner) card.findViewById(R.id.spPinOption)).getSelectedItemPosition()));
        for (int id : new int[]{R.id.cPinNumber, R.id.cPauseBeforePin, R.id.prefix, R.id.cPauseBeforeNumber}) {
            form.add(text(card, id));
        }
        return form;
    }

    /**
     * Fills in the card form; the PIN option is chosen first, which shows its fields.
     */
    private static void enter(CallingCard card, List<String> values) {
        ((Spinner) card.findViewById(R.id.spPinOption)).setSelection(Integer.parseInt(values.get(2)));
        shadowOf(Looper.getMainLooper()).idle();
        int[] ids = {R.id.cCardName, R.id.cAccessNumber, 0, R.id.cPinNumber, R.id.cPauseBeforePin, R.id.prefix, R.id.cPauseBeforeNumber};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] != 0) {
                assertEquals(View.VISIBLE, card.findViewById(ids[i]).getVisibility());
                ((EditText) card.findViewById(ids[i])).setText(values.get(i));
            }
        }
    }

    /**
     * What is lost when the app starts again: GlobalClass's in-memory flags.
     */
    private static void restart() {
        GlobalClass.isCardSaved = false;
        GlobalClass.Temp_value = false;
        GlobalClass.isFocusable = false;
    }

    @Test
    public void aCardIsSavedAsEnteredShowsAgainAfterARestartAndIsReset() {
        List<String> card = List.of("Home card", "18005550100", "1", "4321", "3", "011", "2");
        CallingCard form = Robolectric.buildActivity(CallingCard.class).setup().get();
        enter(form, card);
        form.findViewById(R.id.cSaveCardBtn).performClick();
        assertEquals(GoBack.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        restart();
        CallingCard reopened = Robolectric.buildActivity(CallingCard.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(card, form(reopened));
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.cPauseBeforePin).getVisibility());

        restart();
        reopened = Robolectric.buildActivity(CallingCard.class).setup().get();
        reopened.findViewById(R.id.cResetCardBtn).performClick();
        assertEquals(GoBack.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new PreferencesWrapper(app).getPreferenceStringValue("calling_card_name"));
        assertEquals(List.of("", "", "0", "", "", "", ""), form(Robolectric.buildActivity(CallingCard.class).setup().get()));
    }
}
