package com.calrevel.mobiledialer.wizards;

import android.content.Intent;

import com.calrevel.mobiledialer.api.SipProfile;
import com.calrevel.mobiledialer.models.Filter;
import com.calrevel.mobiledialer.utils.PreferencesWrapper;

import java.util.List;

/**
 * The account the app creates for the user on the provider's server: the app's own settings and
 * no call filters.
 */
public class Basic implements WizardIface {

    @Override
    public void setDefaultParams(PreferencesWrapper prefs) {
    }

    @Override
    public List<Filter> getDefaultFilters(SipProfile account) {
        return null;
    }

    @Override
    public boolean needRestart() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
