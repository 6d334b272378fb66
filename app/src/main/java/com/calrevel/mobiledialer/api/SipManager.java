package com.calrevel.mobiledialer.api;

import android.net.Uri;

import com.calrevel.mobiledialer.db.DBProvider;

/**
 * Addresses shared by the SIP side of the app.
 */
public final class SipManager {

    /**
     * The outgoing-call filters of the accounts.
     */
    public static final Uri FILTER_URI = DBProvider.uriFor("outgoing_filters");

    private SipManager() {
    }
}
