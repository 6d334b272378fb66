/*
 * Exercises the two contact-list adapters, ContactsAdapter and FavouriteContactsAdapter, against
 * rows read from the synced contacts table, each hosted in a RecyclerView inside a bare Activity.
 * Each test builds the adapter's input with books(), mounts the adapter with show(), then drives
 * taps, searches and resyncs. It checks the table again through books() and column(), the laid-out
 * rows through shown(), the broadcasts the adapters send, or removal notices recorded by
 * removals(). The fields give each test instance one application, preference store, database
 * helper, host activity and list, and show() must run before rows() can lay out any child.
 */
package com.calrevel.mobiledialer.ui.view.java.adapter;

import static com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfragment.ContactsFragment1Test.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.PhoneBook;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.contactsync.ContactSyncTest;
import com.calrevel.mobiledialer.db.DatabaseHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rows of the synced contacts table; nothing in the app hosts these two adapters, so a plain
 * list does.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsAdaptersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default preferences hold the "dynamic table name" key that books() reads to pick the table,
     * with "allcontact" when the key is unset.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The same helper serves books() and the tests' direct inserts, so rows inserted through
     * updatedata are seen by the next books() call.
     */
    private final DatabaseHelper db = new DatabaseHelper(app);
    /**
     * setup() takes the activity to resumed, so it can take a content view and host the dialogs
     * the adapters open.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecyclerView list = new RecyclerView(host);

    /**
     * The table's rows as the adapters take them.
     */
    private ArrayList<HashMap<String, Object>> books(String where) {
        // The table name is quoted and the where argument is inserted raw, so callers pass either
        // "" or a whole "where ..." clause. Ordering by name then number keeps rows stable: Ann's
        // one number comes first, then Bob's two numbers as two consecutive rows.
        Cursor c = db.fetchcalllog("select contact_id, contact_name, contact_num, fav, contactImage from '"
                + prefs.getString("dynamic table name", "allcontact") + "' " + where + " order by contact_name, contact_num");
        ArrayList<HashMap<String, Object>> books = new ArrayList<>();
        // The cursor starts before the first row, so moveToNext() visits each row once; an empty
        // table gives an empty list.
        while (c.moveToNext()) {
            HashMap<String, Object> row = new HashMap<>();
            row.put("contactid", c.getString(0));
            row.put("contactname", c.getString(1));
            // The phone number is stored under the key "duration", and the tests only ever read it
            // back through the adapters' views.
            row.put("duration", c.getString(2));
            row.put("contactfav", c.getString(3));
            row.put("contactImage", c.getString(4));
            books.add(row);
        }
        // Closed before returning, since every value has already been copied out as a String.
        c.close();
        return books;
    }

    /**
     * Returns one key's value from each row, in row order, cast to String; a row without the key
     * contributes null.
     */
    private static List<String> column(List<HashMap<String, Object>> books, String key) {
        List<String> column = new ArrayList<>();
        for (HashMap<String, Object> row : books) {
            column.add((String) row.get(key));
        }
        return column;
    }

    /**
     * Without a layout manager RecyclerView lays out no children, so it is set before the adapter
     * is attached and before rows() measures the list.
     */
    private void show(RecyclerView.Adapter<?> adapter) {
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list);
        list.setAdapter(adapter);
    }

    /**
     * Measures and lays the list out through rows(), then reads the given TextView from each
     * child. Only rows that fit the 480x800 layout are returned.
     */
    private List<String> shown(int textId) {
        List<String> shown = new ArrayList<>();
        for (View row : rows(list)) {
            shown.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return shown;
    }

    /**
     * The rows the adapter reports removed, from now on.
     */
    public static List<Integer> removals(RecyclerView.Adapter<?> adapter) {
        // Only each removal's start position is kept and the range size is dropped, so removing
        // the row at index 1 appends 1. Notifications sent before registration are not recorded.
        List<Integer> removed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });
        return removed;
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws if no broadcast has been sent yet, because the index is then -1.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void aFavouriteToggledInTheContactRowsShowsInTheFavouriteRowsAfterTheNextSync() throws Exception {
        // Ann has one number and Bob has two, so after the sync the table holds three rows in the
        // order Ann, Bob 0102, Bob 0103.
        PhoneBook phoneBook = new PhoneBook();
        phoneBook.add("Ann Lee", "555-0101").add("Bob Stone", "555-0102", "555-0103").save();
        ContactSyncTest.syncContacts(prefs);
        ContactsAdapter contacts = new ContactsAdapter(books(""), host, "ALL_CONTACT", new ArrayList<String>(), false);
        show(contacts);

        // Tapping the favourite on the second row (Bob's first number) sets fav on both of Bob's
        // rows, which gives "0", "1", "1".
        rows(list).get(1).findViewById(R.id.idFav).performClick();
        assertEquals(List.of("0", "1", "1"), column(books(""), "contactfav"));

        // Filtering runs off the main thread, so the test waits until only Ann's row is laid out.
        // A search with matches broadcasts flag "0"; the empty-list test below expects "1".
        contacts.getFilter().filter("ann");
        Backend.idleUntil(() -> shown(R.id.contactEntryText).equals(List.of("Ann Lee")));
        assertEquals("0", lastBroadcast().getStringExtra("flag"));
        // Past the dialog's guard against a second tap within a second (the clock starts near zero).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Opening the row's dialog and pressing call broadcasts make_call with the number in
        // digits only, so 555-0101 is sent as 5550101.
        rows(list).get(0).findViewById(R.id.linearLayout3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call).performClick();
        assertEquals("com.calrevel.mobiledialer.phone.make_call", lastBroadcast().getAction());
        assertEquals("5550101", lastBroadcast().getStringExtra("number"));

        // The observer takes Bob (two numbers) out and puts him back at every change.
        ContactSyncTest.awaitResync(prefs, phoneBook.add("Cid", "555-0104"));
        // Rebuilding from fav='1' after the resync still shows both of Bob's numbers, so his
        // favourite flag outlives his rows being replaced.
        list.setAdapter(new FavouriteContactsAdapter(books("where fav='1'"), host, "", new ArrayList<String>()));
        assertEquals(List.of("5550102", "5550103"), shown(R.id.textSipUser1));
    }

    @Test
    public void unfavouritingTakesTheRowOutAndTheOtherRowsOpenTheirOwnDialog() {
        // Three favourites are inserted straight into allcontact, so no phone book or sync is
        // needed.
        db.updatedata("INSERT INTO allcontact (contact_name, contact_num, fav, contact_id, contactImage) VALUES"
                + " ('Ann Lee', '5550101', '1', '1', ''), ('Bob Stone', '5550102', '1', '2', ''), ('Cid', '5550104', '1', '3', '')");
        show(new FavouriteContactsAdapter(books(""), host, "allcontact", new ArrayList<String>()));

        // Rows are recycled once their swipe animations are over.
        rows(list);
        // Idling lets those animations finish, so the tapped row is a live holder and not one
        // waiting to be recycled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Unfavouriting Ann clears her flag in the table; the next idle lets her row's removal
        // finish before the rows are read.
        rows(list).get(0).findViewById(R.id.idFav1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("Bob Stone", "Cid"), shown(R.id.contactEntryText1));
        assertEquals(List.of("0", "1", "1"), column(books(""), "contactfav"));

        // Each remaining row's dialog must carry that row's own name, which shows the click
        // handlers use the current positions after the removal.
        for (View row : rows(list)) {
            row.findViewById(R.id.linearLayout31).performClick();
            TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.txttile);
            assertEquals(((TextView) row.findViewById(R.id.contactEntryText1)).getText().toString(), title.getText().toString());
        }
    }

    @Test
    public void aContactsPictureIsFoundByItsNumber() throws Exception {
        new PhoneBook().add("Ann Lee", "555-0101").withPhoto().save();
        ContactsAdapter contacts = new ContactsAdapter(new ArrayList<HashMap<String, Object>>(), host, "ALL_CONTACT", new ArrayList<String>(), false);
        // get() finds the photo from the number alone, here with an empty row list, and the
        // assertion checks the width of the bitmap it returns.
        assertEquals(8, contacts.get("5550101", 0, false).getWidth());
    }

    @Test
    public void searchingAnEmptyContactListSaysNothingMatches() {
        // With no rows, any search has no match, which is reported with the broadcast flag "1".
        ContactsAdapter contacts = new ContactsAdapter(new ArrayList<HashMap<String, Object>>(), host, "ALL_CONTACT", new ArrayList<String>(), false);
        show(contacts);
        contacts.getFilter().filter("ann");
        Backend.idleUntil(() -> "1".equals(lastBroadcast().getStringExtra("flag")));
    }

    @Test
    public void aContactWhoseNameAndNumberBothMatchTheSearchIsListedOnce() {
        // "Office 2" holds "2" in both its name and its number, so a filter that checks each field
        // separately could add it twice.
        HashMap<String, Object> row = new HashMap<>(Map.of("contactid", "1", "contactname", "Office 2", "duration", "5550102", "contactfav", "0", "contactImage", ""));
        ContactsAdapter contacts = new ContactsAdapter(new ArrayList<>(List.of(row)), host, "ALL_CONTACT", new ArrayList<String>(), false);
        show(contacts);
        // The filter installs a new list, so the change of identity shows that filtering has
        // finished.
        List<HashMap<String, Object>> all = contacts.getBooks();
        contacts.getFilter().filter("2");
        Backend.idleUntil(() -> contacts.getBooks() != all);
        assertEquals(List.of("Office 2"), shown(R.id.contactEntryText));
    }

    @Test
    public void aFavouriteTakenOutDuringASearchStaysOutOnceTheSearchIsCleared() {
        db.updatedata("INSERT INTO allcontact (contact_name, contact_num, fav, contact_id, contactImage) VALUES"
                + " ('Ann Lee', '5550101', '1', '1', ''), ('Bob Stone', '5550102', '1', '2', ''), ('Cid', '5550104', '1', '3', '')");
        // Three favourites are inserted directly, as in the unfavouriting test above.
        FavouriteContactsAdapter favourites = new FavouriteContactsAdapter(books(""), host, "allcontact", new ArrayList<String>());
        show(favourites);
        favourites.getFilter().filter("bob");
        Backend.idleUntil(() -> shown(R.id.contactEntryText1).equals(List.of("Bob Stone")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Bob is unfavourited while the search shows only him; clearing the search must not bring
        // him back from the unfiltered list.
        rows(list).get(0).findViewById(R.id.idFav1).performClick();

        List<HashMap<String, Object>> searched = favourites.getBooks();
        // An empty query restores the full list, minus Bob.
        favourites.getFilter().filter("");
        Backend.idleUntil(() -> favourites.getBooks() != searched);
        assertEquals(List.of("Ann Lee", "Cid"), shown(R.id.contactEntryText1));
    }

    @Test
    public void unfavouritingARowReportsItsRemovalAtThatRow() {
        db.updatedata("INSERT INTO allcontact (contact_name, contact_num, fav, contact_id, contactImage) VALUES"
                + " ('Ann Lee', '5550101', '1', '1', ''), ('Bob Stone', '5550102', '1', '2', '')");
        // Two favourites fill the list; tapping the second row should report a removal that starts
        // at position 1.
        FavouriteContactsAdapter favourites = new FavouriteContactsAdapter(books(""), host, "allcontact", new ArrayList<String>());
        show(favourites);
        rows(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Registered after layout and idling, so the initial population is not recorded as a
        // change.
        List<Integer> removed = removals(favourites);
        rows(list).get(1).findViewById(R.id.idFav1).performClick();
        assertEquals(List.of(1), removed);
    }
}
