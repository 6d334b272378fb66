/*
 * Reads phone-book contacts through the ContentResolver and deletes them, keeping the app's
 * favourites id list in step. fetchAll runs two queries: first the contacts with a number, sorted
 * by name and indexed by id, then all phone rows, each attached to its contact through that index.
 * deleteContact looks contacts up by number, deletes the matches and drops their ids from the
 * favourites list. Reading needs READ_CONTACTS, and deleting also needs write access to contacts.
 */
package com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfetching;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.calrevel.mobiledialer.api.GlobalClass;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads contacts from the phone book and deletes them from it.
 */
public class ContactFetcher {

    /**
     * Used by fetchAll only; deleteContact works with the context it is given.
     */
    private final Context context;

    public ContactFetcher(Context context) {
        this.context = context;
    }

    /**
     * The contacts that have a phone number, by name, with their numbers and photo. The numbers of
     * a contact kept in the favourites list are also its favourite numbers.
     */
    public ArrayList<Contact> fetchAll() {
        ArrayList<Contact> contacts = new ArrayList<>();
        // Index from contact id to contact, so each phone row of the second query finds its owner
        // without a search.
        HashMap<String, Contact> byId = new HashMap<>();
        ContentResolver cr = context.getContentResolver();
        // Only contacts with at least one number, ordered by display name ignoring case; columns 0
        // and 1 are id and name.
        Cursor c = cr.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0", null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE");
        // A null cursor yields an empty list rather than failing.
        if (c == null) {
            return contacts;
        }
        while (c.moveToNext()) {
            Contact contact = new Contact(c.getString(0), c.getString(1));
            // The stream is null when the contact has no photo; photo then stays null and the
            // contacts list draws a letter image instead.
            InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(cr,
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0)));
            if (photoStream != null) {
                contact.photo = BitmapFactory.decodeStream(photoStream);
            }
            contacts.add(contact);
            byId.put(contact.id, contact);
        }
        c.close();

        // Read once for the whole pass; favourites are kept by contact id, so every number of a
        // favourite contact becomes a favourite number.
        ArrayList<String> favContactIds = GlobalClass.getInstance().getFavContactList(context);
        // Ordered by row id, so each contact's numbers keep the order their rows were stored, and
        // numbers.get(0), which the contacts list shows and calls, is the lowest row id.
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone._ID);
        if (phones != null) {
            while (phones.moveToNext()) {
                // Phone rows whose contact is not in the index are skipped.
                Contact contact = byId.get(phones.getString(0));
                if (contact != null) {
                    ContactPhone phone = new ContactPhone(phones.getString(1));
                    contact.numbers.add(phone);
                    if (favContactIds.contains(contact.id)) {
                        contact.numbers_fav.add(phone);
                    }
                }
            }
            phones.close();
        }
        return contacts;
    }

    /**
     * Deletes the contacts that have this number and, when a name is given, this name; they leave
     * the favourites list too.
     */
    public boolean deleteContact(Context ctx, String number, String name) {
        ArrayList<String> favContactIds = GlobalClass.getInstance().getFavContactList(ctx);
        ContentResolver cr = ctx.getContentResolver();
        Cursor c = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        boolean deleted = false;
        if (c != null) {
            while (c.moveToNext()) {
                // With a null name every contact found by the number is deleted; otherwise only
                // those whose display name equals it exactly, case included.
                if (name == null || name.equals(c.getString(1))) {
                    // deleted becomes true once any delete removes a row and stays true even if a
                    // later delete removes none.
                    deleted |= cr.delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0)), null, null) > 0;
                    // The PhoneLookup _ID is the contact id, the same id the favourites list
                    // holds.
                    favContactIds.remove(c.getString(0));
                }
            }
            c.close();
            // An emptied favourites list is stored as null; the list is written back only when the
            // lookup cursor was opened.
            GlobalClass.getInstance().setFavContactList(ctx, favContactIds.size() > 0 ? favContactIds : null);
        }
        return deleted;
    }
}
