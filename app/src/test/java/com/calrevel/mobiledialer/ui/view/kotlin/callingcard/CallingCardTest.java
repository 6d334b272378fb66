/*
 * Tests the calling card feature under Robolectric: the GoBack hub, the CallingCard form that
 * saves a card, the MakeCall screen that dials through it, and the ContactList picker that hands a
 * number back. Helpers open the activity that a started intent names, fill in and read back the
 * form, save a card, pick a contact and dial. Each test therefore follows the intents a user's
 * taps produce from one screen to the next. The saved card is read back from stored preferences,
 * and restart clears GlobalClass's static flags so only stored values remain. Contacts come from a
 * saved PhoneBook synced through ContactSyncTest.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.callingcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.calrevel.mobiledialer.Backend;
import com.calrevel.mobiledialer.PhoneBook;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.contactsync.ContactSyncTest;
import com.calrevel.mobiledialer.ui.view.java.callingcard.ContactList;
import com.calrevel.mobiledialer.ui.view.java.callingcard.ContactsListAdapter;
import com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfragment.ContactsFragment1Test;
import com.calrevel.mobiledialer.ui.view.kotlin.login.Login;
import com.calrevel.mobiledialer.utils.PreferencesWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CallingCardTest {

    /**
     * Both fields are built for each test instance from that test's Robolectric application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Granted up front so screens take their normal paths; the denial test revokes CALL_PHONE
        // itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
    }

    /**
     * The activity that the started intent opens, created and shown.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that the intent names the expected class before the activity is built from it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /**
     * The card form as the screen shows it: name, access number, PIN option, PIN, pause before
     * PIN, prefix, pause before number.
     */
    private static List<String> form(CallingCard card) {
        // Name and access number, then the spinner position as text, then the four remaining
        // fields: seven strings in the order enter reads them.
        List<String> form = new ArrayList<>(List.of(text(card, R.id.cCardName), text(card, R.id.cAccessNumber)));
        form.add(String.valueOf(((Spinner) card.findViewById(R.id.spPinOption)).getSelectedItemPosition()));
        for (int id : new int[]{R.id.cPinNumber, R.id.cPauseBeforePin, R.id.prefix, R.id.cPauseBeforeNumber}) {
            form.add(text(card, id));
        }
        return form;
    }

    /**
     * Fills in the card form; the PIN option is chosen first, which shows its fields. Empty values
     * are left out.
     */
    private static void enter(CallingCard card, List<String> values) {
        ((Spinner) card.findViewById(R.id.spPinOption)).setSelection(Integer.parseInt(values.get(2)));
        // The spinner's selection is handled on the main looper; idling lets the form show or hide
        // the PIN fields before they are filled.
        shadowOf(Looper.getMainLooper()).idle();
        // The 0 marks the PIN option slot, which the spinner above sets and the loop skips; the
        // array lines up with form's order.
        int[] ids = {R.id.cCardName, R.id.cAccessNumber, 0, R.id.cPinNumber, R.id.cPauseBeforePin, R.id.prefix, R.id.cPauseBeforeNumber};
        for (int i = 0; i < ids.length; i++) {
            // Empty values are skipped, so fields the chosen option hides are never touched; any
            // field that is filled must be visible.
            if (ids[i] != 0 && !values.get(i).isEmpty()) {
                assertEquals(View.VISIBLE, card.findViewById(ids[i]).getVisibility());
                ((EditText) card.findViewById(ids[i])).setText(values.get(i));
            }
        }
    }

    /**
     * What is lost when the app starts again: GlobalClass's in-memory flags.
     */
    private static void restart() {
        // Static fields outlive activities within one test, so they are cleared by hand.
        GlobalClass.isCardSaved = false;
        GlobalClass.Temp_value = false;
        GlobalClass.isFocusable = false;
    }

    /**
     * Saves a card through the card form, which then opens the hub.
     */
    private static void save(List<String> card) {
        CallingCard form = Robolectric.buildActivity(CallingCard.class).setup().get();
        enter(form, card);
        form.findViewById(R.id.cSaveCardBtn).performClick();
        // Saving must start the hub; the card is then stored for screens opened later.
        assertEquals(GoBack.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Taps the picker's row of that name once the synced contacts are listed; the screen it hands
     * the number to.
     */
    private static Intent pick(ContactList picker, String name) {
        RecyclerView list = picker.findViewById(R.id.lvContactList);
        // The picker fills its list asynchronously from the synced contacts, so the test waits for
        // the name first.
        Backend.idleUntil(() -> ContactsFragment1Test.names(list).contains(name));
        // The click goes to the linearLayout1 child of the row at the same index as the name.
        ContactsFragment1Test.rows(list).get(ContactsFragment1Test.names(list).indexOf(name)).findViewById(R.id.linearLayout1).performClick();
        // Returns the intent the picker started, which carries the number to the screen it names.
        return shadowOf(picker).getNextStartedActivity();
    }

    private static MakeCall makeCall(String number) {
        MakeCall call = Robolectric.buildActivity(MakeCall.class).setup().get();
        ((EditText) call.findViewById(R.id.etMCPhoneNumber)).setText(number);
        return call;
    }

    /**
     * Dials through the card; what the phone's dialer is asked to call, if anything.
     */
    private static Intent dial(MakeCall call) {
        call.findViewById(R.id.btnMCDial).performClick();
        Intent intent = shadowOf(call).getNextStartedActivity();
        // A null intent means no call was asked for; only a non-null one is checked for
        // ACTION_CALL.
        if (intent != null) {
            assertEquals(Intent.ACTION_CALL, intent.getAction());
        }
        return intent;
    }

    @Test
    public void theHubOpensFromTheLogInScreenAndItsBackKeyLeadsThere() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tvCallingCard).performClick();
        // The calling card link on the log-in screen must start the hub.
        GoBack hub = open(GoBack.class, shadowOf(login).getNextStartedActivity());

        hub.findViewById(R.id.rlSaveCard).performClick();
        assertEquals(CallingCard.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.rlMakeCall).performClick();
        assertEquals(MakeCall.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // Back on the hub must start Login.
        hub.onBackPressed();
        assertEquals(Login.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCardIsSavedAsEnteredShowsAgainAfterARestartAndIsReset() {
        // Name, access number, PIN option 1, PIN, pause before PIN, prefix and pause before
        // number, in the order form and enter use.
        List<String> card = List.of("Home card", "18005550100", "1", "4321", "3", "011", "2");
        save(card);

        // With the flags cleared, the reopened form can only be filled from the stored card.
        restart();
        CallingCard reopened = Robolectric.buildActivity(CallingCard.class).setup().get();
        assertEquals(card, form(reopened));
        // PIN option 1 keeps the pause-before-PIN field shown after reopening.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.cPauseBeforePin).getVisibility());

        reopened.findViewById(R.id.cResetCardBtn).performClick();
        // Reset must return to the hub, empty the stored name, and leave a new form blank with PIN
        // option 0.
        assertEquals(GoBack.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new PreferencesWrapper(app).getPreferenceStringValue("calling_card_name"));
        assertEquals(List.of("", "", "0", "", "", "", ""), form(Robolectric.buildActivity(CallingCard.class).setup().get()));
    }

    @Test
    public void theAccessNumberIsPickedFromTheSyncedContactsOnceTheyAreSynced() throws Exception {
        new PhoneBook().add("Access Line", "1 800-555-0100").add("Bob Stone", "555-0102").save();
        CallingCard form = Robolectric.buildActivity(CallingCard.class).setup().get();
        // PIN option 2 with empty PIN fields; enter skips them, so they need not be visible.
        enter(form, List.of("Home card", "", "2", "", "", "011", "1"));

        // Before the sync has stored the contacts the picker says so and keeps no spinner up.
        form.findViewById(R.id.im_add_contact).performClick();
        ContactList picker = open(ContactList.class, shadowOf(form).getNextStartedActivity());
        assertEquals(app.getString(R.string.synchronize_contacts), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ContactSyncTest.syncContacts(prefs);
        // Opened directly with From set to CallingCard so the picked number goes back to the card
        // form.
        picker = open(ContactList.class, new Intent(app, ContactList.class).putExtra("From", "CallingCard"));
        CallingCard picked = open(CallingCard.class, pick(picker, "Access Line"));
        // The access number comes back with spaces and the dash removed, and the other fields keep
        // what was entered.
        assertEquals(List.of("Home card", "18005550100", "2", "", "", "011", "1"), form(picked));
    }

    @Test
    public void aNumberPickedFromTheContactsIsDialledThroughACardThatDialsThePin() throws Exception {
        new PhoneBook().add("Ann Lee", "44 20 7946 0001").save();
        ContactSyncTest.syncContacts(prefs);
        save(List.of("Home card", "18005550100", "1", "4321", "3", "011", "2"));

        // The icon at the right end of the number field opens the picker.
        MakeCall call = Robolectric.buildActivity(MakeCall.class).setup().get();
        EditText number = call.findViewById(R.id.etMCPhoneNumber);
        long now = SystemClock.uptimeMillis();
        // A touch-up one pixel inside the field's right edge lands on the icon.
        number.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, number.getRight() - 1, 10, 0));
        MakeCall picked = open(MakeCall.class, pick(open(ContactList.class, shadowOf(call).getNextStartedActivity()), "Ann Lee"));
        // Spaces are removed from the contact's number.
        assertEquals("442079460001", ((EditText) picked.findViewById(R.id.etMCPhoneNumber)).getText().toString());

        // Built from the card: access number, three commas for a pause of 3, the PIN, two commas
        // for a pause of 2, then prefix and number; in a tel: URI each comma is a dialer pause.
        assertEquals("tel:18005550100,,,4321,,011442079460001", dial(picked).getData().toString());
    }

    @Test
    public void withoutACardMakeCallAsksForOneAndACardSavedWithNoPinOptionDialsWithoutThePin() {
        MakeCall call = Robolectric.buildActivity(MakeCall.class).setup().get();
        // With no card saved, the screen finishes at once and starts the card form.
        assertTrue(call.isFinishing());
        open(CallingCard.class, shadowOf(call).getNextStartedActivity());

        // No PIN option chosen: the card dials without the PIN.
        save(List.of("Home card", "18005550100", "0", "", "", "011", "1"));
        // Option 0 leaves out the PIN and its pause; one comma for a pause of 1 comes before
        // prefix and number.
        assertEquals("tel:18005550100,0114420", dial(makeCall("4420")).getData().toString());
    }

    @Test
    public void afterADenialTheDialogsNoAsksTheSystemAndAPermissionGrantedMeanwhileEnablesDialling() {
        // The card is saved while the permission is still granted; only then is CALL_PHONE denied.
        save(List.of("Home card", "18005550100", "0", "", "", "011", "1"));
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        // With the rationale flag set, MakeCall shows its own explanation dialog when it starts.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        ActivityController<MakeCall> screen = Robolectric.buildActivity(MakeCall.class).setup();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing No still leads to a system request, and the same dialog is still the latest, so
        // no second one opened.
        assertSame(rationale, ShadowAlertDialog.getLatestAlertDialog());
        // The system request covers CALL_PHONE alone.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions);

        // granted on the app's settings page
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Pausing and resuming runs onResume, which must pick up the permission granted in the
        // meantime.
        screen.pause().resume();
        ((EditText) screen.get().findViewById(R.id.etMCPhoneNumber)).setText("4420");
        assertEquals("tel:18005550100,0114420", dial(screen.get()).getData().toString());
    }

    @Test
    public void thePickerPairsASingleSipNumberWithItsUserAndLeavesBlankSearchTextOnATap() throws Exception {
        // One SIP number and one user, each followed by a comma, so each list holds a single
        // entry.
        prefs.edit().putString("siparray", "442079460001,").putString("sipuserarray", "ann,").commit();
        new PhoneBook().add("Ann Lee", "44 20 7946 0001").save();
        ContactSyncTest.syncContacts(prefs);
        ContactList picker = open(ContactList.class, new Intent(app, ContactList.class).putExtra("From", "CallingCard"));
        Backend.idleUntil(() -> !picker.myBooks.isEmpty());
        // The contact whose stripped number equals the stored SIP number is paired with that user.
        assertEquals("ann", picker.myBooks.get(0).get(ContactList.SIP_USER));

        EditText search = picker.findViewById(R.id.etCCContSearch);
        search.setText("   ");
        long now = SystemClock.uptimeMillis();
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, search.getRight() - 1, 10, 0));
        assertEquals("   ", search.getText().toString());
    }

    @Test
    public void aRowShowsItsNameAfterItsHolderShowedAnotherNumberOfTheContactAbove() {
        new PhoneBook();
        ContactList picker = Robolectric.buildActivity(ContactList.class).setup().get();
        // The adapter is built with empty lists and the "MakeCall" source, then given two numbers
        // of one contact through addData.
        ContactsListAdapter rows = new ContactsListAdapter(new ArrayList<>(), picker, "ALL_CONTACT", new ArrayList<>(), false, "MakeCall");
        rows.addData(new ArrayList<>(List.of(new HashMap<>(Map.of(ContactsListAdapter.CONTACTKEY, "Bob Stone", ContactsListAdapter.CONTACTNumber, "5550102")),
                new HashMap<>(Map.of(ContactsListAdapter.CONTACTKEY, "Bob Stone", ContactsListAdapter.CONTACTNumber, "5550103")))));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) rows;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(picker.findViewById(R.id.lvContactList), 0);
        // Position 1 is a second number of the contact in the row above, so its name is hidden.
        adapter.bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.contactEntryText).getVisibility());
        // Binding the same holder to the first row must show the name and image again, so a reused
        // holder cannot keep the hidden state.
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.contactEntryText).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.contact_image).getVisibility());
    }

    @Test
    public void aContactWhoseNameAndNumberBothMatchTheSearchIsListedOnce() {
        new PhoneBook();
        ContactList picker = Robolectric.buildActivity(ContactList.class).setup().get();
        // Both the name and the number contain "2", so a filter on "2" matches the contact twice.
        ContactsListAdapter rows = new ContactsListAdapter(new ArrayList<>(List.of(new HashMap<>(Map.of(ContactsListAdapter.CONTACTKEY, "Office 2",
                ContactsListAdapter.CONTACTNumber, "5550102")))), picker, "ALL_CONTACT", new ArrayList<>(), false, "MakeCall");
        List<HashMap<String, Object>> all = rows.getBooks();
        rows.getFilter().filter("2");
        // The filter result arrives later through the looper; a new list object shows it has been
        // applied.
        Backend.idleUntil(() -> rows.getBooks() != all);
        // One row despite the double match.
        assertEquals(1, rows.getBooks().size());
    }
}
