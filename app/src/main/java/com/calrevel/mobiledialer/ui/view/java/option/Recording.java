/*
 * An activity whose whole content is one PreferenceFragment built from R.xml.recording_settings.
 */
package com.calrevel.mobiledialer.ui.view.java.option;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.helper.PrefManager;

/**
 * The call recording settings.
 */
public class Recording extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation adds the fragment; after a recreation the restored one is kept,
        // so no duplicate stacks.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new RecordingPrefs()).commit();
        }
    }

    /**
     * Recording on or off, kept as "true"/"false" under PrefManager's "recording" key, where
     * PrefManager.getRecording reads it.
     */
    public static class RecordingPrefs extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The store name must be set before addPreferencesFromResource, because the
            // preferences bind to the manager's store as they are added; without it they would use
            // the default shared preferences.
            getPreferenceManager().setSharedPreferencesName(PrefManager.PREF_NAME);
            addPreferencesFromResource(R.xml.recording_settings);
        }
    }
}
