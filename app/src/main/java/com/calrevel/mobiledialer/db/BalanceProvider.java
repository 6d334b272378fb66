package com.calrevel.mobiledialer.db;

import android.net.Uri;

/**
 * The one-row status flag table "balance", served by DBProvider.
 */
public final class BalanceProvider {

    public static final Uri CONTENT_URI = DBProvider.uriFor("balance");

    private BalanceProvider() {
    }
}
