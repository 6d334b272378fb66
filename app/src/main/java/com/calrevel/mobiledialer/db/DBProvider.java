/*
 * ContentProvider over DatabaseHelper's tables. The first path segment is taken as the table name
 * and an optional second segment as a row id; where() narrows the selection to that id. Queries
 * register their cursor for change notification on the request uri, and each insert, update and
 * delete notifies that uri.
 */
package com.calrevel.mobiledialer.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the tables of DatabaseHelper as content://com.calrevel.mobiledialer.db/<table>[/<id>]:
 * the SIP accounts and the one-row status flags.
 */
public class DBProvider extends ContentProvider {

    public static final String AUTHORITY = "com.calrevel.mobiledialer.db";
    public static final String ACCOUNTS_TABLE = "accounts";
    public static final String DID_STATUS_TABLE = "did_history_status";
    /**
     * DatabaseHelper.onCreate makes each of these a table of (_id, status).
     */
    public static final String[] FLAG_TABLES = {"ongoing_call", "contacts_sync", "balance", "plan_list", "call_info", "history_status"};

    /**
     * Every column SipProfile(Cursor) reads; a projection missing any of them makes that
     * constructor throw.
     */
    public static final String[] ACCOUNT_FULL_PROJECTION = {"id", "display_name", "wizard", "acc_id", "reg_uri", "proxy",
            "realm", "scheme", "username", "data", "datatype", "transport", "use_rfc5626", "rfc5626_instance_id"};

    private DatabaseHelper helper;

    public static Uri uriFor(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static String idColumn(Uri uri) {
        // The accounts table's key column is named id; every other table uses _id.
        return ACCOUNTS_TABLE.equals(uri.getPathSegments().get(0)) ? "id" : "_id";
    }

    /**
     * With a row id in the uri, the selection is narrowed to that row.
     */
    private static String where(Uri uri, String selection) {
        // Example: .../balance leaves the selection unchanged, while .../accounts/5 with "x=1"
        // gives "id=5 AND (x=1)". The parentheses keep an OR in the caller's selection from
        // escaping the id condition.
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // parseId reads the last segment as a long and throws NumberFormatException when it is not
        // numeric.
        String byId = idColumn(uri) + "=" + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The table name comes straight from the path; there is no grouping or having.
        Cursor c = helper.getReadableDatabase().query(uri.getPathSegments().get(0), projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
        // Ties the cursor to the uri, so notifyChange on it from the write methods reaches this
        // cursor's observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, so the returned uri then ends in /-1.
        long id = helper.getWritableDatabase().insert(uri.getPathSegments().get(0), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // Built from the table alone, so any id in the incoming uri is dropped before the new id
        // is appended.
        return ContentUris.withAppendedId(uriFor(uri.getPathSegments().get(0)), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(uri.getPathSegments().get(0), values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(uri.getPathSegments().get(0), where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any uri.
        return null;
    }
}
