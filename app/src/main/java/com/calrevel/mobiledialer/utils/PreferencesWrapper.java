/*
 * edit returns the batch editor while one is open, or a fresh editor otherwise. write commits only
 * fresh editors, so batched changes wait for endEditing's single commit.
 */
package com.calrevel.mobiledialer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences. Between startEditing and
 * endEditing the changes are gathered and written at once.
 */
public class PreferencesWrapper {

    /**
     * Protected so that subclasses can read values directly.
     */
    protected final SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PreferencesWrapper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void startEditing() {
        editor = prefs.edit();
    }

    /**
     * Needs a preceding startEditing; without it, editor is null and commit throws.
     */
    public void endEditing() {
        editor.commit();
        editor = null;
    }

    protected SharedPreferences.Editor edit() {
        return editor != null ? editor : prefs.edit();
    }

    protected void write(SharedPreferences.Editor e) {
        // The batch editor itself is left uncommitted here.
        if (e != editor) {
            e.commit();
        }
    }

    public String getPreferenceStringValue(String key) {
        return prefs.getString(key, null);
    }

    public void setPreferenceStringValue(String key, String value) {
        write(edit().putString(key, value));
    }
}
