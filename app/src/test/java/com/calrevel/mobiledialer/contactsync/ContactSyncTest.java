/*
 * Robolectric tests of the Contact_sync service. The service copies the phone book into a database
 * table whose name it keeps in the default preferences, then keeps that table in step as contacts
 * are added, renumbered and deleted. Tests queue contacts with PhoneBook, start the service or
 * save further changes, and wait for a preference flag to read "1". rows reads the table back
 * sorted so comparisons are stable. syncContacts and awaitResync are public and static so other
 * tests can reuse them.
 */
package com.calrevel.mobiledialer.contactsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.PhoneBook;
import com.calrevel.mobiledialer.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Created with the test instance, so the contacts provider is registered before any test body
     * runs.
     */
    private final PhoneBook phoneBook = new PhoneBook();

    /**
     * Starts the sync service and waits until the phone book is in the app's table.
     */
    public static void syncContacts(SharedPreferences prefs) {
        Robolectric.buildService(Contact_sync.class).create();
        // The default "0" means an absent flag keeps the wait going.
        Backend.idleUntil(() -> "1".equals(prefs.getString("check service start or not", "0")));
    }

    /**
     * Waits until the change observer has followed a change of the phone book.
     */
    public static void awaitResync(SharedPreferences prefs, PhoneBook phoneBook) throws Exception {
        // The flag is reset before saving, so the wait can only end once the change has been
        // followed, not on the "1" left by the first sync.
        prefs.edit().putString("check service start or not", "0").commit();
        phoneBook.save();
        Backend.idleUntil(() -> "1".equals(prefs.getString("check service start or not", "0")));
    }

    /**
     * The table's rows as "name number fav", by name and number.
     */
    private List<String> rows() {
        // The table name falls back to allcontact, and ordering by name and then number makes the
        // rows independent of insert order.
        Cursor c = new DatabaseHelper(app).fetchcalllog("select contact_name, contact_num, fav from '"
                + prefs.getString("dynamic table name", "allcontact") + "' order by contact_name, contact_num");
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        }
        c.close();
        return rows;
    }

    @Test
    public void theSyncImportsThePhoneBookAndFollowsAddsEditsAndDeletes() throws Exception {
        List<Long> ids = phoneBook.add("Ann Lee", "555-0101").withPhoto().add("Bob Stone", "555-0102", "555-0103").add("Dan", "555-0104").save();
        syncContacts(prefs);

        assertTrue(prefs.getString("dynamic table name", "").startsWith("allcontact_"));
        // Numbers are stored without dashes (555-0101 as 5550101) and fav starts at 0; Bob's two
        // numbers give two rows under one name.
        assertEquals(List.of("Ann Lee 5550101 0", "Bob Stone 5550102 0", "Bob Stone 5550103 0", "Dan 5550104 0"), rows());
        Cursor photo = new DatabaseHelper(app).fetchcalllog("select contactImage from '" + prefs.getString("dynamic table name", "")
                + "' where contact_name = 'Ann Lee'");
        photo.moveToFirst();
        // The image column holds Base64 text, and decoding it back to an 8-pixel-wide image shows
        // the photo bytes came through intact.
        byte[] png = Base64.decode(photo.getString(0), Base64.DEFAULT);
        photo.close();
        assertEquals(8, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        // ids.get(2) is Dan, the third contact added, so one resync must pick up Cid's add, Ann's
        // new number and Dan's removal together.
        awaitResync(prefs, phoneBook.add("Cid", "555-0105").changeNumber("555-0101", "555-0109").delete(ids.get(2)));
        assertEquals(List.of("Ann Lee 5550109 0", "Bob Stone 5550102 0", "Bob Stone 5550103 0", "Cid 5550105 0"), rows());
    }

    @Test
    public void aContactWithABlankNameDoesNotStopTheSyncOfTheOthers() throws Exception {
        phoneBook.add("Ann Lee", "555-0101").save();
        syncContacts(prefs);

        // A name of a single space sits in the same batch as a valid contact, and only Cid's row
        // is checked, so what becomes of the blank one is left open.
        awaitResync(prefs, phoneBook.add(" ", "555-0106").add("Cid", "555-0105"));
        assertTrue(rows().contains("Cid 5550105 0"));
    }

    @Test
    public void anEmptyPhoneBookLeavesAnEmptyTableToRead() {
        // With no contacts the service must still create its table and set the flag, or
        // syncContacts would not return and rows could not query.
        syncContacts(prefs);
        assertEquals(List.of(), rows());
    }
}
