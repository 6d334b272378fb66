package com.calrevel.mobiledialer.ui.view.java.option;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.ui.prefs.IPreferenceHelper;
import com.calrevel.mobiledialer.ui.prefs.PrefsLogic;

/**
 * Loads one settings screen: the preference XML of the type in its arguments
 * (PrefsLogic.EXTRA_PREFERENCE_TYPE), then, on its first creation only, lets PrefsLogic open the
 * screen's activity.
 */
public class PrefsLoadFragment extends PreferenceFragment implements IPreferenceHelper {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getArguments().getInt(PrefsLogic.EXTRA_PREFERENCE_TYPE);
        addPreferencesFromResource(PrefsLogic.getXmlResourceForType(type));
        if (savedInstanceState == null) {
            PrefsLogic.afterBuildPrefsForType(getActivity(), this, type);
        }
    }

    @Override
    public Preference findPreference(String key) {
        return super.findPreference(key);
    }

    public boolean isTablet(Context context) {
        return GlobalClass.getInstance().isTablet(context);
    }
}
