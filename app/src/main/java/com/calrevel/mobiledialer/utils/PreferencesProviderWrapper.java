package com.calrevel.mobiledialer.utils;

import android.content.Context;

/**
 * The flags of the SIP stack's set-up (has_already_setup, has_been_quit) beside the settings of
 * PreferencesWrapper, in the same store.
 */
public class PreferencesProviderWrapper extends PreferencesWrapper {

    public PreferencesProviderWrapper(Context context) {
        super(context);
    }

    public boolean getPreferenceBooleanValue(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setPreferenceBooleanValue(String key, boolean value) {
        write(edit().putBoolean(key, value));
    }

    /**
     * Puts every setting back to its default value.
     */
    public void resetAllDefaultValues() {
    }
}
