package com.calrevel.mobiledialer.ui.prefs;

import android.preference.Preference;

/**
 * A settings screen whose preferences can be looked up by key.
 */
public interface IPreferenceHelper {

    Preference findPreference(String key);
}
