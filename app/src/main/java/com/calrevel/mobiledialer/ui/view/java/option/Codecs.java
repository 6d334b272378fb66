/*
 * An activity whose whole content is one PreferenceFragment built from R.xml.codecs_settings.
 */
package com.calrevel.mobiledialer.ui.view.java.option;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import com.calrevel.mobiledialer.R;

/**
 * The audio codec settings.
 */
public class Codecs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy over it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new CodecPrefs()).commit();
        }
    }

    /**
     * The enabled codecs, kept in the default shared preferences (PreferencesWrapper's store).
     */
    public static class CodecPrefs extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.codecs_settings);
        }
    }
}
