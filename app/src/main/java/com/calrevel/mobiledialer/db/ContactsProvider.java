package com.calrevel.mobiledialer.db;

import android.net.Uri;

/**
 * The one-row status flag table "contacts_sync", served by DBProvider.
 */
public final class ContactsProvider {

    public static final Uri CONTENT_URI = DBProvider.uriFor("contacts_sync");

    private ContactsProvider() {
    }
}
