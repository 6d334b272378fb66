package com.calrevel.mobiledialer.wizards;

import android.content.Intent;

import com.calrevel.mobiledialer.api.SipProfile;
import com.calrevel.mobiledialer.models.Filter;
import com.calrevel.mobiledialer.utils.PreferencesWrapper;

import java.util.List;

/**
 * A kind of SIP account: the settings and call filters a new account of that kind comes with.
 */
public interface WizardIface {

    void setDefaultParams(PreferencesWrapper prefs);

    /**
     * Filters to add to a new account; null for none.
     */
    List<Filter> getDefaultFilters(SipProfile account);

    boolean needRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
