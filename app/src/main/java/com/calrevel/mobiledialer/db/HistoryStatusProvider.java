package com.calrevel.mobiledialer.db;

import android.net.Uri;

/**
 * The one-row status flag table "history_status", served by DBProvider.
 */
public final class HistoryStatusProvider {

    public static final Uri CONTENT_URI = DBProvider.uriFor("history_status");

    private HistoryStatusProvider() {
    }
}
