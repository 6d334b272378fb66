/*
 * Drives the home screen's contacts tab (ContactsFragment1) inside a full MainActivity, against a
 * local backend that is logged in before each test and stopped after it. Tests seed the device
 * phone book through PhoneBook and find the tab among the home fragment's child fragments. They
 * read the list through rows() and names(), which other test classes also import. The tests cover
 * A–Z ordering with section headers, search by name and by number, the clear icon, deleting
 * through the row dialog and its confirm alert, the permission request path, and a call placed
 * through SipService that then appears in the history tab.
 */
package com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.MainActivity;
import com.calrevel.mobiledialer.PhoneBook;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.service.SipService;
import com.calrevel.mobiledialer.ui.view.java.CallHistoryTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragment1Test {

    private Backend backend;
    private final Application app = RuntimeEnvironment.getApplication();
    private final PhoneBook phoneBook = new PhoneBook();

    @Before
    public void setUp() {
        // A new backend per test; tearDown stops its server, so each test starts with a fresh one.
        backend = new Backend();
        // Logged in before any activity is built, so MainActivity opens on the home screen.
        Backend.logIn("15550001", "demo1234");
    }

    @After
    public void tearDown() {
        backend.server.stop();
    }

    /**
     * The home screen's contacts tab.
     */
    public static ContactsFragment1 contactsTab(MainActivity main) {
        // The home fragment sits in R.id.frame and hosts the tabs as child fragments; the first
        // ContactsFragment1 found is returned, and the test fails if there is none.
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof ContactsFragment1) {
                return (ContactsFragment1) page;
            }
        }
        throw new AssertionError("no contacts tab");
    }

    /**
     * The list's rows, laid out.
     */
    public static List<View> rows(RecyclerView list) {
        // A fixed 480x800 measure and layout makes the RecyclerView bind children without a
        // window; only rows that fit that height are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Reads contactEntryText from each laid-out row, in screen order.
     */
    public static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(((TextView) row.findViewById(R.id.contactEntryText)).getText().toString());
        }
        return names;
    }

    private MainActivity home() {
        // Granted before the activity is built, so the tab finds the permission already held; the
        // permission test builds MainActivity without this.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void theTabListsThePhoneBookFromAToZAndTheSearchNarrowsIt() throws Exception {
        // Mixed case and insertion order check that the list sorts by name case-insensitively. The
        // photo check below expects it on Bob's row.
        phoneBook.add("Carl Weber", "555-0103").add("ann Lee", "555-0101").add("Bob Stone", "+1 555-0102").withPhoto().save();
        ContactsFragment1 tab = contactsTab(home());
        RecyclerView list = tab.getView().findViewById(R.id.lvContacts);
        EditText search = tab.getView().findViewById(R.id.contactSearch);
        TextView noContacts = tab.getView().findViewById(R.id.no_contacts);

        assertEquals(List.of("ann Lee", "Bob Stone", "Carl Weber"), names(list));
        List<View> rows = rows(list);
        // The header of Carl's row shows his initial after three spaces.
        assertEquals("   C", ((TextView) rows.get(2).findViewById(R.id.alpha)).getText().toString());
        assertTrue(((ImageView) rows.get(1).findViewById(R.id.contact_image)).getDrawable() instanceof BitmapDrawable);
        // "#ABC".indexOf('C') is 3, and section 3 must map to position 2, Carl's row.
        assertEquals(2, ((ContactsAdapterRecycler) list.getAdapter()).getPositionForSection("#ABC".indexOf('C')));

        search.setText("bo");
        Backend.idleUntil(() -> names(list).equals(List.of("Bob Stone")));
        // A search with the dash matches Carl by number.
        search.setText("555-0103");
        Backend.idleUntil(() -> names(list).equals(List.of("Carl Weber")));
        search.setText("zzz");
        // No match leaves the list empty and shows no_contacts.
        Backend.idleUntil(() -> noContacts.getVisibility() == View.VISIBLE && names(list).isEmpty());

        // The clear icon at the right end of the search box empties it.
        search.layout(0, 0, 400, 60);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at x=395 of a 400-wide box lands on the clear icon at the right end; y=30
        // is mid-height.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 395, 30, 0));
        assertEquals("", search.getText().toString());
        // Clearing brings back all three contacts and hides no_contacts again.
        Backend.idleUntil(() -> names(list).size() == 3 && noContacts.getVisibility() != View.VISIBLE);
    }

    @Test
    public void aContactIsDeletedFromThePhoneBookAfterTheConfirmDialog() throws Exception {
        phoneBook.add("Ann Lee", "555-0101").add("Bob Stone", "555-0102").save();
        ContactsFragment1 tab = contactsTab(home());
        RecyclerView list = tab.getView().findViewById(R.id.lvContacts);

        // The second row is Bob; its dialog's delete button opens a confirm alert with the
        // warning_delete text.
        rows(list).get(1).findViewById(R.id.linearLayout3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.warning_delete), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets pending main-thread work finish before the list and the phone book are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Ann Lee"), names(list));
        // The deletion must reach the device phone book, not just the list.
        Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Ann Lee", c.getString(0));
        c.close();
    }

    @Test
    public void withoutTheContactsPermissionTheTabAsksForItAndListsOnceGranted() throws Exception {
        phoneBook.add("Ann Lee", "555-0101").save();
        // No contacts permission is granted here, so the tab asks for it and sets no adapter.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactsFragment1 tab = contactsTab(main);
        RecyclerView list = tab.getView().findViewById(R.id.lvContacts);
        assertNull(list.getAdapter());

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS), List.of(request.requestedPermissions));

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The request code is masked to its low 16 bits because the support FragmentActivity puts
        // the fragment's index in the high bits of requests made from a fragment.
        tab.onRequestPermissionsResult(request.requestCode & 0xffff, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("Ann Lee"), names(list));
    }

    @Test
    public void callingAContactWrittenWithSpacesReachesTheStandInAsACallToItsNumberShownInTheHistoryTab() throws Exception {
        // Written with a plus and spaces, the number is expected to be dialled as 4915112345678.
        phoneBook.add("Ann Lee", "+49 151 1234 5678").save();
        backend.server.sip().setCallSeconds(1);
        ServiceController<SipService> service = Backend.startSipService();
        MainActivity main = home();
        RecyclerView list = contactsTab(main).getView().findViewById(R.id.lvContacts);

        rows(list).get(0).findViewById(R.id.linearLayout3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call).performClick();
        backend.awaitCallTo("15550001", "4915112345678");
        // The last CDR for the logged-in account is the call just placed.
        List<Map<String, String>> cdrs = backend.server.store().rows("cdrs", backend.server.store().findByNumber("15550001"));
        assertEquals("Germany Mobile", cdrs.get(cdrs.size() - 1).get("notes"));
        // The history tab's first row shows the dialled number.
        assertEquals("4915112345678", CallHistoryTest.text(CallHistoryTest.historyTab(main, cdrs.size()), 0, R.id.number));
        // Destroyed so the service does not carry into the next test.
        service.destroy();
    }

    @Test
    public void tappingASearchOfOnlySpacesKeepsIt() throws Exception {
        phoneBook.add("Ann Lee", "555-0101").save();
        EditText search = contactsTab(home()).getView().findViewById(R.id.contactSearch);
        search.setText("   ");
        search.layout(0, 0, 400, 60);
        long now = SystemClock.uptimeMillis();
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 395, 30, 0));
        assertEquals("   ", search.getText().toString());
    }
}
