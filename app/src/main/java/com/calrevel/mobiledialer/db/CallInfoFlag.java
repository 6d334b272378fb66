package com.calrevel.mobiledialer.db;

import android.net.Uri;

/**
 * The one-row status flag table "call_info", served by DBProvider.
 */
public final class CallInfoFlag {

    public static final Uri CONTENT_URI = DBProvider.uriFor("call_info");

    private CallInfoFlag() {
    }
}
