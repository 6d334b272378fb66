/*
 * Provides two helpers that other tests also use: prefs builds a settings activity and returns its
 * PreferenceFragment, and tapSettingAndItem changes the first setting through its dialog. The test
 * uses both to change recording and one codec. It then checks the stored values and what newly
 * built screens show. Finally it resets all defaults through PreferencesProviderWrapper and checks
 * the screens again.
 */
package com.calrevel.mobiledialer.ui.view.java.option;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.calrevel.mobiledialer.helper.PrefManager;
import com.calrevel.mobiledialer.utils.PreferencesProviderWrapper;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Builds a new activity on each call, so each fragment shows what is stored at that moment;
     * the fragment is expected in android.R.id.content.
     */
    public static PreferenceFragment prefs(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Taps the screen's setting, then the item in its dialog, then OK where the dialog has one.
     */
    public static void tapSettingAndItem(PreferenceFragment prefs, int item, boolean ok) {
        ((ListView) prefs.getView().findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // Only position 0 is tapped, so the helper opens the screen's first setting; idling lets
        // its dialog appear before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On a single-choice list the item click alone stores the value and closes the dialog; on
        // a multi-select list it only toggles the item, so OK is needed.
        shadowOf(dialog).clickOnItem(item);
        if (ok) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Idles again so the change has gone through before callers read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingAndCodecSettingsChangedOnTheirScreensAreStoredReadBackAndReset() {
        Application app = RuntimeEnvironment.getApplication();
        // Item 1 of the Recording list, with no OK; it is read back below as "true" and shown as
        // On.
        tapSettingAndItem(prefs(Recording.class), 1, false);
        // Item 3 of the Codecs list turns GSM off and leaves the other three enabled.
        tapSettingAndItem(prefs(Codecs.class), 3, true);

        assertEquals("true", new PrefManager(app).getRecording());
        assertEquals("On", ((ListPreference) prefs(Recording.class).findPreference("recording")).getEntry());
        HashSet<String> withoutGsm = new HashSet<>(Arrays.asList("PCMU", "PCMA", "G722"));
        assertEquals(withoutGsm, PreferenceManager.getDefaultSharedPreferences(app).getStringSet("codecs_enabled", null));
        assertEquals(withoutGsm, ((MultiSelectListPreference) prefs(Codecs.class).findPreference("codecs_enabled")).getValues());

        // Resetting every default brings recording back to "false" and re-enables all four codecs.
        new PreferencesProviderWrapper(app).resetAllDefaultValues();
        assertEquals("false", new PrefManager(app).getRecording());
        assertEquals("Off", ((ListPreference) prefs(Recording.class).findPreference("recording")).getEntry());
        assertEquals(new HashSet<>(Arrays.asList("PCMU", "PCMA", "G722", "GSM")),
                ((MultiSelectListPreference) prefs(Codecs.class).findPreference("codecs_enabled")).getValues());
    }
}
