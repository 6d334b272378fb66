/* Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric does not have: only the tables, URIs and columns this app uses. */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The phone book, in memory: raw contacts with their data rows (a name, phones, a photo), each
 * raw contact being one contact. Readable as contacts, phones, a phone lookup by number and a
 * contact's photo; written through raw contacts and data (one by one or in a batch), and a contact
 * can be deleted. Every change is reported on the contacts uri, once per batch.
 */
public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    private static final int CONTACT_PHOTO = 3;
    private static final int PHONES = 4;
    private static final int PHONE_LOOKUP = 5;
    private static final int RAW_CONTACTS = 6;
    private static final int DATA = 7;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
    }

    private static final String[] LOOKUP_COLUMNS = {ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.TYPE};

    private SQLiteDatabase db;
    private boolean inBatch;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, starred INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                        + " data1 TEXT, data2 TEXT, data15 BLOB)");
                // Like the phone's, a contact without a name is shown by its first number.
                String name = "COALESCE(NULLIF((SELECT data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '"
                        + StructuredName.CONTENT_ITEM_TYPE + "'), ''), (SELECT data1 FROM data p WHERE p.raw_contact_id = r._id"
                        + " AND p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "' ORDER BY p._id))";
                db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, " + name + " AS display_name, r.starred AS starred,"
                        + " EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '" + Phone.CONTENT_ITEM_TYPE
                        + "') AS has_phone_number FROM raw_contacts r");
                db.execSQL("CREATE VIEW phones AS SELECT d._id AS _id, d.raw_contact_id AS contact_id, d.raw_contact_id AS raw_contact_id,"
                        + " d.data1 AS data1, d.data2 AS data2, c.display_name AS display_name, c.starred AS starred"
                        + " FROM data d JOIN contacts c ON c._id = d.raw_contact_id WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case CONTACT_PHOTO:
                return db.query("data", projection, "raw_contact_id = ? AND mimetype = ?",
                        new String[]{uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE}, null, null, null);
            case PHONES:
                return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONE_LOOKUP:
                return lookup(uri.getLastPathSegment(), projection == null ? LOOKUP_COLUMNS : projection);
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    /**
     * The phones whose number is the same as the given one, compared as the phone does (ignoring
     * separators and a trunk or country prefix).
     */
    private Cursor lookup(String number, String[] projection) {
        MatrixCursor result = new MatrixCursor(projection);
        Cursor phones = db.rawQuery("SELECT contact_id, display_name, data1, data2 FROM phones ORDER BY _id", null);
        while (phones.moveToNext()) {
            if (PhoneNumberUtils.compare(phones.getString(2), number)) {
                MatrixCursor.RowBuilder row = result.newRow();
                for (String column : projection) {
                    int i = Arrays.asList(LOOKUP_COLUMNS).indexOf(column);
                    row.add(i < 0 ? null : phones.getString(i));
                }
            }
        }
        phones.close();
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                id = db.insert("raw_contacts", "starred", values);
                break;
            case DATA:
                id = db.insert("data", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        int count = db.update("data", values, selection, selectionArgs);
        changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != CONTACT_ID) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        String[] id = {uri.getLastPathSegment()};
        db.delete("data", "raw_contact_id = ?", id);
        int count = db.delete("raw_contacts", "_id = ?", id);
        changed();
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        inBatch = true;
        try {
            return super.applyBatch(operations);
        } finally {
            inBatch = false;
            changed();
        }
    }

    private void changed() {
        if (!inBatch) {
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
