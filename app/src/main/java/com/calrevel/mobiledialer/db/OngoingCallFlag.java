package com.calrevel.mobiledialer.db;

import android.net.Uri;

/**
 * The one-row status flag table "ongoing_call", served by DBProvider.
 */
public final class OngoingCallFlag {

    public static final Uri CONTENT_URI = DBProvider.uriFor("ongoing_call");

    private OngoingCallFlag() {
    }
}
