/*
 * Maps one row of the accounts table to public fields and back. The cursor constructor reads a
 * row, getDbContentValues builds the values to write, and getProfileFromDbId loads one row by id
 * through the content resolver. The proxies array is stored as a single "|"-joined column, and an
 * id of -1 marks an account not yet stored.
 */
package com.calrevel.mobiledialer.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.calrevel.mobiledialer.db.DBProvider;

/**
 * A SIP account as stored in the accounts table: who registers where, with which credentials.
 */
public class SipProfile {

    public static final Uri ACCOUNT_URI = DBProvider.uriFor(DBProvider.ACCOUNTS_TABLE);
    /**
     * Per-row base uri: ContentUris.withAppendedId turns it into .../accounts/<id>, which
     * DBProvider narrows to that row.
     */
    public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse(ACCOUNT_URI + "/");

    /**
     * -1 means not yet stored; getDbContentValues then leaves id out so AUTOINCREMENT assigns one.
     */
    public long id = -1;
    public String display_name;
    public String wizard;
    public String acc_id;
    public String reg_uri;
    public String[] proxies;
    public String realm;
    public String scheme;
    public String username;
    public String data;
    public int datatype;
    public Integer transport;
    public boolean use_rfc5626;
    public String rfc5626_instance_id;

    public SipProfile() {
    }

    /**
     * Reads the row the cursor stands on.
     */
    public SipProfile(Cursor c) {
        // Every column read here must be in the cursor's projection. getColumnIndexOrThrow throws
        // IllegalArgumentException for a missing one, so callers pass
        // DBProvider.ACCOUNT_FULL_PROJECTION.
        id = c.getLong(c.getColumnIndexOrThrow("id"));
        display_name = c.getString(c.getColumnIndexOrThrow("display_name"));
        wizard = c.getString(c.getColumnIndexOrThrow("wizard"));
        acc_id = c.getString(c.getColumnIndexOrThrow("acc_id"));
        reg_uri = c.getString(c.getColumnIndexOrThrow("reg_uri"));
        String proxy = c.getString(c.getColumnIndexOrThrow("proxy"));
        // TextUtils.split takes a regex, hence the escaped pipe: "a|b" gives {"a","b"}. A null or
        // empty column gives null rather than an empty array.
        proxies = TextUtils.isEmpty(proxy) ? null : TextUtils.split(proxy, "\\|");
        realm = c.getString(c.getColumnIndexOrThrow("realm"));
        scheme = c.getString(c.getColumnIndexOrThrow("scheme"));
        username = c.getString(c.getColumnIndexOrThrow("username"));
        data = c.getString(c.getColumnIndexOrThrow("data"));
        datatype = c.getInt(c.getColumnIndexOrThrow("datatype"));
        transport = c.getInt(c.getColumnIndexOrThrow("transport"));
        // Only a stored 1 counts as true; any other value is false.
        use_rfc5626 = c.getInt(c.getColumnIndexOrThrow("use_rfc5626")) == 1;
        rfc5626_instance_id = c.getString(c.getColumnIndexOrThrow("rfc5626_instance_id"));
    }

    public ContentValues getDbContentValues() {
        ContentValues values = new ContentValues();
        // Without a stored id the key is left out of the values, so an insert gets a new row id.
        if (id != -1) {
            values.put("id", id);
        }
        values.put("display_name", display_name);
        values.put("wizard", wizard);
        values.put("acc_id", acc_id);
        values.put("reg_uri", reg_uri);
        // The inverse of the split in the constructor: {"a","b"} is stored as "a|b" and null stays
        // null.
        values.put("proxy", proxies == null ? null : TextUtils.join("|", proxies));
        values.put("realm", realm);
        values.put("scheme", scheme);
        values.put("username", username);
        values.put("data", data);
        values.put("datatype", datatype);
        values.put("transport", transport);
        values.put("use_rfc5626", use_rfc5626 ? 1 : 0);
        values.put("rfc5626_instance_id", rfc5626_instance_id);
        return values;
    }

    /**
     * The stored account with that id, or a new account (id -1) when there is none.
     */
    public static SipProfile getProfileFromDbId(Context ctx, long accountId, String[] projection) {
        SipProfile account = new SipProfile();
        // -1 skips the query and returns the blank account.
        if (accountId != -1) {
            Cursor c = ctx.getContentResolver().query(ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, accountId), projection, null, null, null);
            if (c != null) {
                // An empty result leaves the blank account with id -1, so callers cannot tell it
                // apart from a request for -1.
                if (c.moveToFirst()) {
                    account = new SipProfile(c);
                }
                // The cursor is closed whether or not a row was found.
                c.close();
            }
        }
        return account;
    }
}
