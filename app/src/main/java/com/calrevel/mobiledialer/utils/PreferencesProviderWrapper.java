package com.calrevel.mobiledialer.utils;

import android.content.Context;

import com.calrevel.mobiledialer.helper.PrefManager;

/**
 * The flags of the SIP stack's set-up (has_already_setup, has_been_quit) beside the settings of
 * PreferencesWrapper, in the same store.
 */
public class PreferencesProviderWrapper extends PreferencesWrapper {

    private final Context context;

    public PreferencesProviderWrapper(Context context) {
        super(context);
        this.context = context;
    }

    public boolean getPreferenceBooleanValue(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setPreferenceBooleanValue(String key, boolean value) {
        write(edit().putBoolean(key, value));
    }

    /**
     * Puts every setting back to its default value: the enabled codecs (Codecs screen; with the key
     * gone the screen's default applies) and call recording (Recording screen, kept by PrefManager).
     */
    public void resetAllDefaultValues() {
        write(edit().remove("codecs_enabled"));
        new PrefManager(context).setRecording("false");
    }
}
