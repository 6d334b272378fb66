/*
 * Shows the device's contacts in an alphabet-indexed fast-scroll list, filters them from a search
 * box, and places or deletes a contact's call on request. onCreateView inflates the views, styles
 * the index bar, loads contacts through showContacts, binds the SIP service and registers three
 * broadcast receivers; onDestroyView undoes the registrations and the binding. Call and delete
 * requests arrive as broadcasts and store their target in the shared number field before placeCall
 * or delete_call reads it. The string flag "true"/"false" kept by GlobalClass gates dialing: a
 * call request is served only while it reads "true".
 */
package com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.api.ISipService;
import com.calrevel.mobiledialer.api.SipProfile;
import com.calrevel.mobiledialer.helper.PrefManager;
import com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfetching.Contact;
import com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfetching.ContactFetcher;
import com.calrevel.mobiledialer.ui.view.java.model.BackPressImpl;
import com.calrevel.mobiledialer.ui.view.java.model.Boast;
import com.calrevel.mobiledialer.ui.view.java.model.OnBackPressListener;
import com.calrevel.mobiledialer.utils.CallHandlerPlugin;
import com.calrevel.mobiledialer.widgets.DialerCallBar;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the DialerCallBar.OnDialActionListener callbacks, only placeCall does work; addPlus,
 * deleteChar, deleteAll, hideLayout and placeVideoCall are empty.
 */
public class ContactsFragment1 extends Fragment implements View.OnTouchListener, OnBackPressListener, DialerCallBar.OnDialActionListener {

    public static final String TAG = "ContactsFragment1";
    Context context;

    IndexFastScrollRecyclerView indexScrollList;

    ContactsAdapterRecycler adapter;
    ArrayList<Contact> contacts;
    ViewPager viewPager;

    ISipService sipService;
    /**
     * Target number shared between mMakeCallReceiver, which writes it, and placeCallWithOption,
     * which dials it.
     */
    String number;
    GlobalClass globalClass;
    HashMap<String, String> credentials;
    String token;
    String userId;
    Boolean touched = true;
    boolean callAllowed = true;
    boolean contactsReady = true;
    /**
     * Request code passed to requestPermissions in showContacts and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private static final String APP_BROADCAST = "com.calrevel.mobiledialer.permission.APP_BROADCAST";
    TextView noContactsView;
    PrefManager prefManager;
    EditText searchEdit;
    TextWatcher searchWatcher;

    /**
     * Infers the soft keyboard from the gap between the root view's bottom and the visible display
     * frame's bottom, using a 128 dp threshold converted to pixels; e.g. density 2.0 gives 256 px,
     * and a root bottom of 1920 with a visible bottom of 1100 gives 820 > 256, so true.
     */
    private boolean isKeyboardShown(View rootView) {
        final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 128;

        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();

        int heightDiff = rootView.getBottom() - r.bottom;
        boolean isVisible = heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * metrics.density;
        return isVisible;
    }

    @Override
    public boolean onBackPressed() {
        // Back handling is delegated to BackPressImpl for this fragment, and its result tells the
        // caller whether the press was consumed.
        return new BackPressImpl(this).onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts into options-menu callbacks; onResume rebuilds the menu through
        // invalidateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.contactsfragment, container, false);
        // Kept for delete_call, which builds its AlertDialog from this context.
        context = getContext();
        prefManager = new PrefManager(getActivity());
        globalClass = GlobalClass.getInstance();
        // The pager is looked up in the activity's layout, not in this fragment's inflated view.
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
        indexScrollList = (IndexFastScrollRecyclerView) rootView.findViewById(R.id.lvContacts);
        noContactsView = (TextView) rootView.findViewById(R.id.no_contacts);
        searchEdit = (EditText) rootView.findViewById(R.id.contactSearch);
        // Runs before showContacts so the list already has its LinearLayoutManager when
        // showContacts attaches an adapter.
        setupIndexBar();
        System.out.println("Pref Conta Sync Flag:" + prefManager.isContactSyncComplete());
        // Either asks for contact permissions or fills the list right away, depending on what is
        // already granted.
        showContacts();
        searchEdit.setOnTouchListener(this);
        searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_icon, 0, 0, 0);
        // The three callbacks run in order before, on, after, so afterTextChanged has the final
        // say on the index bar; typing "a" into an empty box shows it, then shows it again after
        // filtering, and finally hides it because the text is no longer empty.
        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (searchEdit.getText().toString().length() == 0 || searchEdit.getText().toString() == "") {
                    indexScrollList.setIndexBarVisibility(true);
                } else {
                    indexScrollList.setIndexBarVisibility(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchEdit.getText().toString().trim().length() > 0) {
                    // The close icon goes in the right slot, index 2 of getCompoundDrawables,
                    // which onTouch hit-tests to clear the search.
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.closesicon, 0);
                    indexScrollList.setIndexBarVisibility(true);
                } else {
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_icon, 0, 0, 0);
                    indexScrollList.setIndexBarVisibility(false);
                }
                if (adapter != null) {
                    // Filtering only starts once showContacts has created an adapter; before that,
                    // typing changes icons and the index bar only.
                    adapter.getFilter().filter(s);
                    indexScrollList.setIndexBarVisibility(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchEdit.getText().toString().length() == 0 || searchEdit.getText().toString() == "") {
                    indexScrollList.setIndexBarVisibility(true);
                } else {
                    indexScrollList.setIndexBarVisibility(false);
                }
            }
        };

        searchEdit.addTextChangedListener(searchWatcher);

        //binding call service
        try {
            // bindService needs an explicit package on Android 5.0 and later, so the action intent
            // is pinned to this app's own package.
            Intent serviceIntent = new Intent("com.calrevel.mobiledialer.service.SipService");
            serviceIntent.setPackage(getActivity().getPackageName());
            // BIND_AUTO_CREATE starts the service if needed; sipService is set later in the
            // connection callback, so until then placeCallWithOption does nothing.
            getActivity().bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
            // Only senders holding the app's signature permission (the app itself) reach these receivers.
            getActivity().registerReceiver(mMakeCallReceiver, new IntentFilter("com.calrevel.mobiledialer.phone.make_call"), APP_BROADCAST, null);
            getActivity().registerReceiver(mNoRecordFound, new IntentFilter("com.calrevel.mobiledialer.contact.no_record_found"), APP_BROADCAST, null);
            getActivity().registerReceiver(mCont_Sync, new IntentFilter("com.calrevel.mobiledialer.cant_sync"), APP_BROADCAST, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every layout pass, including the one caused by the keyboard opening or closing;
        // while the keyboard is up the index bar is hidden and the cursor shown.
        searchEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (isKeyboardShown(searchEdit.getRootView())) {
                    indexScrollList.setIndexBarVisibility(false);
                    searchEdit.setCursorVisible(true);
                } else {
                    indexScrollList.setIndexBarVisibility(true);
                    searchEdit.setCursorVisible(false);
                }
            }
        });

        return rootView;
    }

    /**
     * Marks the sync flag complete and reloads; when the reload reaches the fetch, showContacts
     * sets the flag back to false.
     */
    private BroadcastReceiver mCont_Sync = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.calrevel.mobiledialer.cant_sync")) {
                prefManager.setContactSyncComplete(true);
                showContacts();
            }
        }
    };

    /**
     * Broadcast receiver handling call and delete requests for a contact
     */
    private BroadcastReceiver mMakeCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.calrevel.mobiledialer.phone.make_call")) {
                // The "action" extra selects "call" or "delete"; any other value is ignored.
                String actionVal = intent.getExtras().getString("action");
                if (actionVal.equals("call")) {
                    String numberToCall = intent.getExtras().getString("number");
                    String name = intent.getExtras().getString("name");
                    number = numberToCall;
                    // The flag is set to "false" before dialing so repeated requests are dropped
                    // while a call is being placed; placeCallWithOption sets it back to "true"
                    // when it ends up with no number or an account id of -1.
                    if (globalClass.getIsCallEnded(getContext()).equals("true")) {
                        globalClass.setIsCallEnded(getContext(), "false");
                        System.out.println("Place Call::::: 0" + globalClass.getIsCallEnded(getContext()));
                        placeCall();
                    } else {
                        System.out.println("Place Call::::: 7" + globalClass.getIsCallEnded(getContext()));
                    }
                } else if (actionVal.equals("delete")) {
                    String numberToDel = intent.getExtras().getString("number");
                    String delName = intent.getExtras().getString("name");
                    number = numberToDel;
                    delete_call(numberToDel, delName);
                }
            }
        }
    };

    /**
     * Asks for confirmation first; OK deletes through ContactFetcher and reloads the list, while
     * Cancel just dismisses the dialog.
     */
    public void delete_call(final String number, final String delName) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.im);
        builder.setTitle("Alert");
        builder.setMessage(R.string.warning_delete);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (number != null) {
                    credentials = prefManager.getSignUpCredential();
                    token = credentials.get("token");
                    userId = credentials.get("id");

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", userId);
                        jsonObject.put("token", token);
                        jsonObject.put("contacts", number);
                        jsonObject.put("request", "delete");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        ContactFetcher contactFetcher = new ContactFetcher(getContext());
                        // deleteContact reports success as a boolean; on true the list is rebuilt
                        // through showContacts so the removed row disappears, and an exception is
                        // printed with no toast.
                        if (contactFetcher.deleteContact(getContext(), number, delName)) {
                            showContacts();
                            Boast.makeText(getContext(), "Contact deleted successfully.", Toast.LENGTH_SHORT).show();
                        } else {
                            Boast.makeText(getContext(), "Oops!!Some problem occurred on delete.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Boast.makeText(getContext(), "Oops!!Some problem occurred on delete.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the same receiver and connection instances registered in onCreateView,
        // against the same activity.
        try {
            getActivity().unregisterReceiver(mMakeCallReceiver);
            getActivity().unregisterReceiver(mNoRecordFound);
            getActivity().unregisterReceiver(mCont_Sync);
            if (connection != null) {
                getActivity().unbindService(connection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Broadcast receiver to track if there are any contacts in the device
     */
    private BroadcastReceiver mNoRecordFound = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.calrevel.mobiledialer.contact.no_record_found")) {
                String noRecordFound = intent.getExtras().getString("flag");
                // A flag of "1" shows the empty-list message; any other value hides it with
                // INVISIBLE, which keeps its layout space.
                if (noRecordFound.equals("1")) {
                    noContactsView.setVisibility(View.VISIBLE);
                } else {
                    noContactsView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS:
                // Index 0 holds the READ_CONTACTS result, the first permission requested in
                // showContacts.
                boolean readFlag = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean showFlag = true;
                // Index 1 is WRITE_CONTACTS; when it is not granted a toast appears and loading
                // depends on READ_CONTACTS alone, e.g. read granted and write denied still loads
                // the list.
                if (grantResults.length <= 0 || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Until you grant the permission, we canot display the names", Toast.LENGTH_SHORT).show();
                    showFlag = readFlag;
                }
                if (showFlag) {
                    showContacts();
                } else {
                    // Nothing can be listed, so the empty message is removed as well.
                    noContactsView.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void showContacts() {
        // Check the SDK version and whether the permission is already granted or not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives asynchronously in onRequestPermissionsResult with request code
            // 100.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
            noContactsView.setVisibility(View.GONE);
        } else {
            //fetch contacts code
            ContactFetcher contactFetcher = new ContactFetcher(getContext());
            // fetchAll runs on the calling thread, which is the main thread both from onCreateView
            // and from the receivers.
            contacts = contactFetcher.fetchAll();
            System.out.println("Contacts ::::: " + contacts.size());
            if (contacts.size() > 0) {
                searchEdit.setVisibility(View.VISIBLE);
                indexScrollList.setIndexBarVisibility(true);
                noContactsView.setVisibility(View.GONE);
                // A new adapter is built on every load, which replaces the previous list and any
                // filter it had applied.
                adapter = new ContactsAdapterRecycler(getContext(), contacts);
                indexScrollList.setAdapter(adapter);
                // Both branches clear the sync flag once a fetch has run, whether or not contacts
                // were found.
                prefManager.setContactSyncComplete(false);
                System.out.println("Contact Sync:Finished");
            } else {
                searchEdit.setVisibility(View.GONE);
                indexScrollList.setIndexBarVisibility(false);
                noContactsView.setVisibility(View.VISIBLE);
                prefManager.setContactSyncComplete(false);
                System.out.println("Contact Sync:Finished 2");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the fragment re-enables calling and clears the ongoing-call preference,
        // then rebuilds the activity's options menu.
        callAllowed = true;
        prefManager.set_is_ongoing_call_flag(false);
        indexScrollList.setVisibility(View.VISIBLE);
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void addPlus() {

    }

    @Override
    public void deleteChar() {

    }

    @Override
    public void deleteAll() {

    }

    @Override
    public void hideLayout() {

    }

    /**
     * Touches on the search box; returning false lets the EditText handle the touch normally
     * unless the clear icon was hit.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        touched = false;
        if (searchEdit.getText().toString().trim().length() > 0) {
            indexScrollList.setIndexBarVisibility(false);


            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit area is the right icon's width measured in from the box's right edge;
                // with getRight 1000 and a 48 px icon, a release at raw x 952 or more clears the
                // text and consumes the event.
                if (event.getRawX() >= (searchEdit.getRight() - searchEdit.getCompoundDrawables()[2].getBounds().width())) {
                    searchEdit.setText("");
                    return true;
                } else {
                    indexScrollList.setIndexBarVisibility(false);
                }

            }

            if (searchEdit.getText().toString().length() == 0 && event.getAction() == MotionEvent.ACTION_DOWN) {
                searchEdit.requestFocus();
                indexScrollList.setIndexBarVisibility(false);
            }
        } else {
            // An empty or blank search box brings the index bar back.
            indexScrollList.setIndexBarVisibility(true);
        }
        return false;
    }

    /**
     * Make phone call
     */
    @Override
    public void placeCall() {
        // Dials with no extra options bundle.
        placeCallWithOption(null);
    }

    @Override
    public void placeVideoCall() {

    }

    /**
     * Builds a SipProfile from the first row of the account table, then picks a path by its id:
     * zero or more calls the bound service directly, a negative id other than -1 goes through
     * CallHandlerPlugin, and -1 only resets the call-ended flag.
     */
    private void placeCallWithOption(Bundle b) {
        System.out.println(sipService);
        if (sipService != null) {
            Long accountId = Long.valueOf(-1);

            Cursor c = getActivity().getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
            c.moveToFirst();

            final SipProfile acc = new SipProfile(c);
            c.close();

            if (acc != null) {

                accountId = acc.id;

                String toCall = number;

                System.out.println("Place Call::::: 2" + globalClass.getIsCallEnded(getContext()) + " : " + accountId + " Tocall: " + toCall);

                // A null or empty number never dials; the flag is reset to "true" so the next
                // request can go through.
                if ((toCall != null && toCall.length() != 0)) {
                    if (accountId >= 0) {
                        System.out.println("Place Call::::: 3");
                        try {
                            // callAllowed is cleared just before the remote call; a
                            // RemoteException is only logged.
                            callAllowed = false;
                            sipService.makeCallWithOptions(toCall, accountId.intValue(), b);
                        } catch (RemoteException e) {
                            System.out.println("Place Call::::: 3 Exception " + e + " : " + accountId);

                        }
                    } else if (accountId != -1L) {
                        System.out.println("Place Call::::: 4");
                        CallHandlerPlugin ch = new CallHandlerPlugin(getActivity().getApplicationContext());
                        // loadFrom reports back through onLoad, which then fires the plugin call.
                        ch.loadFrom(accountId, toCall, new CallHandlerPlugin.OnLoadListener() {
                            @Override
                            public void onLoad(CallHandlerPlugin ch) {
                                placePluginCall(ch);
                            }
                        });
                    } else {
                        GlobalClass globalClass = GlobalClass.getInstance();
                        globalClass.setIsCallEnded(getContext(), "true");
                        System.out.println("Place Call::::: 5" + globalClass.getIsCallEnded(getContext()));
                    }
                } else {
                    GlobalClass globalClass = GlobalClass.getInstance();
                    globalClass.setIsCallEnded(getContext(), "true");
                    System.out.println("Place Call::::: 6" + globalClass.getIsCallEnded(getContext()) + " : " + accountId);
                }
            }
        }
    }

    /**
     * Holds the proxy for the bound service in sipService while connected and sets it to null when
     * the connection drops; onDestroyView passes this same object to unbindService.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            sipService = ISipService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            sipService = null;
        }

    };

    /**
     * Asks the service to ignore the next outgoing call to the number the plugin reports, then
     * sends the plugin's PendingIntent; a RemoteException or a cancelled intent is swallowed.
     */
    private void placePluginCall(CallHandlerPlugin ch) {
        try {
            String number = ch.getNextExcludeTelNumber();
            if (sipService != null && number != null) {
                try {
                    sipService.ignoreNextOutgoingCallFor(number);
                } catch (RemoteException e) {
                }
            }
            ch.getIntent().send();

        } catch (PendingIntent.CanceledException e) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Acts only when the fragment becomes visible and is already shown; the pager is fetched
        // again, and the keypad is hidden when page index 1 is current.
        if (isVisibleToUser && isVisible()) {
            viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);
            if (viewPager.getCurrentItem() == 1) {
                globalClass.hideKeypad(getActivity());
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Fixed index-bar styling: 12 size text in blue on a white bar at 0.4 transparency, 30 width,
     * no margin, corner radius or preview padding, shown by default.
     */
    protected void setupIndexBar() {
        indexScrollList.setLayoutManager(new LinearLayoutManager(getActivity()));
        indexScrollList.setIndexTextSize(12);
        indexScrollList.setIndexBarColor("#FFFFFF");
        indexScrollList.setIndexBarCornerRadius(0);
        indexScrollList.setIndexBarTransparentValue((float) 0.4);
        indexScrollList.setIndexbarMargin(0);
        indexScrollList.setIndexbarWidth(30);
        indexScrollList.setPreviewPadding(0);
        indexScrollList.setIndexBarTextColor("#5B9BD4");
        indexScrollList.setIndexBarVisibility(true);
    }

}
