/*
 * Builds ContentProviderOperation batches against a ContactsProvider registered for the contacts
 * authority, so tests can fill and change the phone book the app reads. add, withPhoto,
 * changeNumber and delete only queue operations, and nothing reaches the provider until save
 * applies the whole batch. save then returns the raw contact ids created and empties the queue.
 * withPhoto must follow an add in the same batch, since it points back to the last contact queued.
 */
package com.calrevel.mobiledialer;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.android.providers.contacts.ContactsProvider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's contacts, in the stand-in contacts provider; changed in batches, as the phone's
 * contacts app does.
 */
public final class PhoneBook {

    /**
     * Pending operations, in order; save pairs each result with the operation at the same index,
     * so entries must keep their order until saved.
     */
    private final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
    /**
     * Index in batch of the last RawContacts insert; the data rows use it as a back reference so
     * they attach to that contact's id when the batch runs.
     */
    private int lastAdded;

    public PhoneBook() {
        // Registering the provider here means that creating a PhoneBook alone gives the app an
        // empty contacts provider to query.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * Queues a new contact with its name and numbers.
     */
    public PhoneBook add(String name, String... numbers) {
        // Taken before the insert is queued, so it is that insert's index: 0 for the first add,
        // then 5 after a contact with a name and three numbers (insert, name, three numbers).
        lastAdded = batch.size();
        batch.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
        // At apply time the back reference replaces index lastAdded with the raw contact id
        // produced by that earlier insert.
        batch.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, lastAdded)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        // Each number becomes its own mobile phone row, and an add with no numbers gives a contact
        // with a name only.
        for (String number : numbers) {
            batch.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, lastAdded)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        }
        return this;
    }

    /**
     * Queues a photo (a red square) for the contact added last.
     */
    public PhoneBook withPhoto() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // An 8 by 8 PNG, so a test can check the width of the image after the app stores and
        // decodes it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        batch.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, lastAdded)
                .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, png.toByteArray()).build());
        return this;
    }

    public PhoneBook changeNumber(String oldNumber, String newNumber) {
        // Updates every data row whose number column equals oldNumber exactly, across all
        // contacts, so the text must match as it was stored.
        batch.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI).withSelection(Phone.NUMBER + " = ?", new String[]{oldNumber})
                .withValue(Phone.NUMBER, newNumber).build());
        return this;
    }

    public PhoneBook delete(long contactId) {
        // Deletes the aggregate contact with that id through the Contacts URI.
        batch.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)).build());
        return this;
    }

    /**
     * Applies the queued changes in one batch; the ids of the contacts added.
     */
    public ArrayList<Long> save() throws Exception {
        // If applyBatch throws, the clear below is never reached and the queued operations stay in
        // place.
        ContentProviderResult[] results = RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, batch);
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < results.length; i++) {
            // Only RawContacts inserts are kept, so ids follow the order of the add calls. For
            // example, add(A, one number) then add(B, two numbers) puts the inserts at results 0
            // and 3 and returns two ids.
            if (batch.get(i).getUri().equals(RawContacts.CONTENT_URI)) {
                ids.add(ContentUris.parseId(results[i].uri));
            }
        }
        // The queue is cleared only after a successful apply, which also resets what lastAdded
        // indexes into.
        batch.clear();
        return ids;
    }
}
