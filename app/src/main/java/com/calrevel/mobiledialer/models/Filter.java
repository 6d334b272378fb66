package com.calrevel.mobiledialer.models;

import android.content.ContentValues;

/**
 * An outgoing-call filter of a SIP account.
 */
public class Filter {

    public int account;

    public ContentValues getDbContentValues() {
        ContentValues values = new ContentValues();
        values.put("account", account);
        return values;
    }
}
