/*
 * Drives the favourites screen (FavContacts), opened through the navigation drawer's nav_fav item,
 * inside MainActivity with contacts permission granted and a local backend logged in. Favourites
 * come from two places: the flag set in the contacts tab, which must survive a resync, and the id
 * list that GlobalClass.setFavContactList stores under "fav_contacts". The tests cover search,
 * unfavouriting during a search, opening the system contact, deleting through the row dialog,
 * calling, and removal notices. They reuse rows(), names() and contactsTab() from
 * ContactsFragment1Test and removals() from ContactsAdaptersTest.
 */
package com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.favcontactfragment;

import static com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfragment.ContactsFragment1Test.contactsTab;
import static com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfragment.ContactsFragment1Test.names;
import static com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfragment.ContactsFragment1Test.rows;
import static com.calrevel.mobiledialer.ui.view.java.adapter.ContactsAdaptersTest.removals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.MainActivity;
import com.calrevel.mobiledialer.PhoneBook;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.service.SipService;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.contactsync.ContactSyncTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavContactsTest {

    private Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private final PhoneBook phoneBook = new PhoneBook();
    private MainActivity main;

    @Before
    public void setUp() {
        backend = new Backend();
        Backend.logIn("15550001", "demo1234");
        // Granted before any activity is built, so both the contacts tab and the favourites screen
        // can read the phone book.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // favContactGetSets is static, so it is cleared here, otherwise favourites from an earlier
        // test would show up.
        GlobalClass.favContactGetSets.clear();
    }

    @After
    public void tearDown() {
        backend.server.stop();
    }

    private View favourites() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_fav, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FavContacts) main.getSupportFragmentManager().findFragmentById(R.id.frame)).getView();
    }

    @Test
    public void aFavouriteSetInTheContactsListShowsInFavouritesAndSurvivesTheNextSync() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        phoneBook.add("Ann Lee", "555-0101").add("Bob Stone", "555-0102").save();
        ContactSyncTest.syncContacts(prefs);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView contacts = contactsTab(main).getView().findViewById(R.id.lvContacts);
        // The second row is Bob, made a favourite from the contacts tab.
        rows(contacts).get(1).findViewById(R.id.idFav).performClick();

        // Bob's number changes and Cid is added before the resync; favourites still list only Bob,
        // so the flag follows the contact rather than the old number.
        ContactSyncTest.awaitResync(prefs, phoneBook.changeNumber("555-0102", "555-0199").add("Cid", "555-0103"));
        assertEquals(List.of("Bob Stone"), names(favourites().findViewById(R.id.lvContacts)));
    }

    @Test
    public void favouritesCanBeSearchedUnfavouritedDuringASearchOpenedInContactsDeletedAndUnfavourited() throws Exception {
        List<Long> ids = phoneBook.add("Ann Lee", "555-0101").add("Bob Stone", "555-0102").add("Cid", "555-0103").save();
        // save() returns the new contact ids in insertion order, and they are stored as strings.
        GlobalClass.getInstance().setFavContactList(app, new ArrayList<>(List.of(ids.get(0).toString(), ids.get(1).toString(), ids.get(2).toString())));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = favourites();
        RecyclerView list = screen.findViewById(R.id.lvContacts);
        EditText search = screen.findViewById(R.id.contactSearch);
        TextView noFavourites = screen.findViewById(R.id.no_contacts);
        assertEquals(List.of("Ann Lee", "Bob Stone", "Cid"), names(list));

        search.setText("bob");
        Backend.idleUntil(() -> names(list).equals(List.of("Bob Stone")));
        // Part of a number matches, so "0101" finds Ann.
        search.setText("0101");
        Backend.idleUntil(() -> names(list).equals(List.of("Ann Lee")));
        search.setText("zzz");
        Backend.idleUntil(() -> noFavourites.getVisibility() == View.VISIBLE);
        search.setText("cid");
        Backend.idleUntil(() -> names(list).equals(List.of("Cid")));
        // Cid is unfavourited while the search shows only him; once the search is cleared he stays
        // out and no_contacts is GONE.
        rows(list).get(0).findViewById(R.id.idFav).performClick();
        search.setText("");
        Backend.idleUntil(() -> names(list).equals(List.of("Ann Lee", "Bob Stone")) && noFavourites.getVisibility() == View.GONE);

        // idFav12 opens the system contact screen with ACTION_VIEW on Ann's contact URI.
        rows(list).get(0).findViewById(R.id.idFav12).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ids.get(0)), view.getData());

        // Deleting Bob through the dialog and its confirm alert removes him from the list and from
        // the phone book, so two of the three contacts remain.
        rows(list).get(1).findViewById(R.id.linearLayout3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Ann Lee"), names(list));
        Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        assertEquals(2, c.getCount());
        c.close();

        // Unfavouriting the last favourite empties the list and shows no_contacts.
        rows(list).get(0).findViewById(R.id.idFav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(names(list).isEmpty());
        assertEquals(View.VISIBLE, noFavourites.getVisibility());
        // getString with default "" passes whether the key holds an empty string or is absent.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("fav_contacts", ""));
    }

    @Test
    public void callingAFavouriteReachesTheStandInAsACall() throws Exception {
        List<Long> ids = phoneBook.add("Ann Lee", "4915112345678").save();
        GlobalClass.getInstance().setFavContactList(app, new ArrayList<>(List.of(ids.get(0).toString())));
        backend.server.sip().setCallSeconds(1);
        ServiceController<SipService> service = Backend.startSipService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        rows(favourites().findViewById(R.id.lvContacts)).get(0).findViewById(R.id.linearLayout3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call).performClick();
        backend.awaitCallTo("15550001", "4915112345678");
        service.destroy();
    }

    @Test
    public void unfavouritingOneOfSeveralFavouritesReportsItsRemovalAtItsRow() throws Exception {
        List<Long> ids = phoneBook.add("Ann Lee", "555-0101").add("Bob Stone", "555-0102").save();
        GlobalClass.getInstance().setFavContactList(app, new ArrayList<>(List.of(ids.get(0).toString(), ids.get(1).toString())));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = favourites().findViewById(R.id.lvContacts);
        // Registered after the screen is shown, so only the tap below is recorded.
        List<Integer> removed = removals(list.getAdapter());
        rows(list).get(1).findViewById(R.id.idFav).performClick();
        assertEquals(List.of(1), removed);
    }

    @Test
    public void anEmptyFavouritesListLeavesNoFavouritesStored() {
        // Writing one id and then an empty list must remove the key entirely rather than store an
        // empty value.
        GlobalClass.getInstance().setFavContactList(app, new ArrayList<>(List.of("7")));
        GlobalClass.getInstance().setFavContactList(app, new ArrayList<>());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("fav_contacts"));
    }
}
