package com.calrevel.mobiledialer.db;

import android.net.Uri;

/**
 * The one-row status flag table "did_history_status", served by DBProvider.
 */
public final class DidHistoryStatusProvider {

    public static final Uri CONTENT_URI = DBProvider.uriFor("did_history_status");

    private DidHistoryStatusProvider() {
    }
}
