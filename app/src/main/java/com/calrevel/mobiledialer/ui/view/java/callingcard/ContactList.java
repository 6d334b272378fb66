/*
 * Shows the contacts that a background sync stored in a local database table as a searchable,
 * alphabet-indexed list, and returns the chosen contact to the caller. onCreate sets up the
 * toolbar, loading dialog, index bar and search filter. It then checks the READ_CONTACTS
 * permission and a stored preference flag, and either reports that contacts are still
 * synchronizing or starts a Background_allcontacts task. That task queries the table named in
 * preferences off the main thread. Back on the main thread it tags each row as SIP or not by
 * matching its digits against a stored comma-separated list, removes duplicate rows and hands them
 * to ContactsListAdapter. onItemClick sends a row's id, name and number back through setResult,
 * and back navigation reopens the screen named by the "From" extra.
 */
package com.calrevel.mobiledialer.ui.view.java.callingcard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.contactsync.Contact_sync;
import com.calrevel.mobiledialer.db.DatabaseHelper;
import com.calrevel.mobiledialer.ui.view.java.adapter.AlphabetItem;
import com.calrevel.mobiledialer.ui.view.java.adapter.DataHelper;
import com.calrevel.mobiledialer.ui.view.kotlin.callingcard.CallingCard;
import com.calrevel.mobiledialer.ui.view.kotlin.callingcard.MakeCall;

import dmax.dialog.SpotsDialog;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class ContactList extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener,AdapterView.OnItemClickListener{


	/**
	 * Self reference, used as the Context inside the anonymous listeners and the inner task.
	 */
	ContactList activity;
	Toolbar toolbar;
	TextView toolbarText;
	IndexFastScrollRecyclerView contactListView;
	ImageView noContactsImage;
	
	EditText searchEditText;
	AlertDialog loadingDialog;
	private TextWatcher mSearchTw;
	/**
	 * One item per distinct first character of mDataArray, built by loadAlphabetItems.
	 */
	private List<AlphabetItem> mAlphabetItems;
	/**
	 * Alphabet data from DataHelper, also passed to ContactsListAdapter.
	 */
	private List<String> mDataArray;
	/**
	 * Rows of the list, each a map keyed by CONTACTID, CONTACTKEY, CONTACTNumber, CONTACTFAV, SIP
	 * and SIP_USER; showContacts rebuilds it.
	 */
	public ArrayList<HashMap<String, Object>> myBooks;
	public HashMap<String, Object> hm;
	ContactsListAdapter contactsAdapter;
	/**
	 * Written by queryContacts on the background thread, then read and closed by showContacts on
	 * the main thread; stays null when the preference names no table.
	 */
	private Cursor cursor;
	private DatabaseHelper dbhelp;
	/**
	 * Callers must pass the "From" extra: onBackPressed calls equals on this value, and the
	 * adapter also receives it.
	 */
	private String get_layout;
	public int sdkversion;
	/**
	 * Parallel comma-separated lists from preferences: the i-th SIP number belongs to the i-th SIP
	 * user name.
	 */
	String sipArray="", sipUserArray="";
	public static boolean flagpopup = false;
	/**
	 * Stored under the SIP key for rows whose number is, or is not, found in sipArray.
	 */
	public String sip_label = "";
	public String not_sip_label = "";
	/**
	 * Holds the task once it is started; the null checks in onCreate and getdata keep those paths
	 * from starting a second one, and the field is never reset to null.
	 */
	private Background_allcontacts mBackground_allcontacts = null;
	/**
	 * Sync flag from preferences, where "0" means contacts are not stored yet.
	 */
	public String service_start;
	/**
	 * Matched again in onRequestPermissionsResult.
	 */
	public static final int PREMISSION_CONTACT_REQUEST_CODE = 1;
	public static final String CONTACTID = "contactid";
	public static final String CONTACTKEY = "contactname";
	public static final String CONTACTFAV = "contactfav";
	/**
	 * The key of the digits-only phone number, "duration" as in the contact adapters. onItemClick
	 * reads it back as the contact number.
	 */
	public static final String CONTACTNumber = "duration";
	public static final String CONTACTNUM = "contactno";
	public static final String SIP = "sip";
	public static final String SIP_USER = "sip_user";

	@Override
	@RequiresApi(api = 21)
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conatctlist);
		activity = this;

		toolbar=(Toolbar)findViewById(R.id.toolbar);
		toolbarText=(TextView)findViewById(R.id.toolbar_text);
		toolbarText.setText(R.string.contacts);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.backarrow));

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// The dialog appears at once; hideDialog or a finished task with a cursor closes it.
		loadingDialog = new SpotsDialog(activity, R.style.CustomSpotDialog);
		loadingDialog.show();
		contactListView = (IndexFastScrollRecyclerView)findViewById(R.id.lvContactList);
		noContactsImage = (ImageView)findViewById(R.id.ivNoContacts);
		searchEditText = (EditText)findViewById(R.id.etCCContSearch);
		searchEditText.setOnTouchListener(this);

		// The search icon sits on the left while the box is empty; onTextChanged swaps it for a
		// close icon on the right, which onTouch treats as a clear button.
		searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_icon, 0, 0, 0);
		myBooks =new ArrayList<HashMap<String, Object>>();
		// loadAlphabetItems also creates dbhelp, so it has to run before any
		// Background_allcontacts task queries the database.
		loadAlphabetItems();
		// setupIndexBar gives the list its layout manager, which it needs before the adapter can
		// draw rows.
		setupIndexBar();

		// The callbacks run in the order before, on, after. onTextChanged always shows the index
		// bar, then afterTextChanged hides it again when text remains. Example: typing "a" into an
		// empty box leaves the bar hidden, and deleting it shows the bar again.
		mSearchTw=new TextWatcher()
		{
			@Override
			public void afterTextChanged (Editable s){
				if (searchEditText.getText().toString().length() != 0
						&& searchEditText.getText().toString() != "") {
					contactListView.setIndexBarVisibility(false);

				} else
					contactListView.setIndexBarVisibility(true);
			}
			@Override
			public void beforeTextChanged (CharSequence s, int start, int count, int after){
				if (searchEditText.getText().toString().length() != 0
						&& searchEditText.getText().toString() != "") {
					contactListView.setIndexBarVisibility(false);
				} else
					contactListView.setIndexBarVisibility(true);
			}
			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count){

				//search listener
				if (searchEditText.getText().toString().trim().length() > 0) {

					searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.closesicon, 0);

					contactListView.setIndexBarVisibility(true);
				} else {
					searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_icon, 0, 0, 0);
					contactListView.setIndexBarVisibility(true);
				}
				// Filtering starts only once showContacts has created the adapter; text typed
				// before loading finishes does not change the list.
				if (contactsAdapter != null) {
					contactsAdapter.getFilter().filter(s);
					contactListView.setIndexBarVisibility(true);
				}
			}
		};

		get_layout = getIntent().getStringExtra("From");
		searchEditText.addTextChangedListener(mSearchTw);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		// Defaults to "0" when the sync has never written the key.
		service_start = sp.getString("check service start or not", "0");
		System.out.println("ContactsList "+service_start);
		// From API 23 READ_CONTACTS is a runtime permission. Below that it is granted at install,
		// so only the sync flag is checked, and with "0" the loading dialog simply stays up.
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkPermission()) {

				// "0", the default, means the sync has not stored the contacts yet: the loading
				// dialog closes and a message says they are being synchronized. Any other stored
				// value loads contacts from the database.
				if (service_start.equals("0")) {
					hideDialog();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.synchronize_contacts), Toast.LENGTH_SHORT).show();
				} else {
					if (mBackground_allcontacts == null) {
						mBackground_allcontacts = new  Background_allcontacts();
						mBackground_allcontacts.execute();
					}
				}
			} else {
				// The user's answer arrives in onRequestPermissionsResult.
				requestPermission();
			}
		} else {
			if (service_start.equals("0")) {
				showDialog();
			} else {
				if (mBackground_allcontacts == null) {
					mBackground_allcontacts = new  Background_allcontacts();
					mBackground_allcontacts.execute();
				}
			}
		}

	}


	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this activity. The two known callers are then
		// started anew, and any other value just leaves.
		super.onBackPressed();
		if (get_layout.equals("CallingCard")) {
			Intent i = new Intent(ContactList.this, CallingCard.class);
			startActivity(i);
			finish();
		}
		else if(get_layout.equals("MakeCall"))
		{
			Intent i = new Intent(ContactList.this, MakeCall.class);
			startActivity(i);
			finish();
		}
	}

	/**
	 * Loads the synced table in doInBackground and turns it into list rows in onPostExecute.
	 */
	public class Background_allcontacts extends AsyncTask<Void, Void, Void > {

		/**
		 * Set only by the two-argument constructor and null otherwise; showContacts compares
		 * action with "Add" and "Edit".
		 */
		String action, extra;

		public Background_allcontacts() {

		}

		public Background_allcontacts(String action, String extra) {
			super();

			this.action = action;
			this.extra = extra;
		}

		protected Void queryContacts (Void...params){

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			// The default "allcontact" means no synced table exists, and then the cursor is left
			// untouched.
			String result = sp.getString("dynamic table name", "allcontact");

			if(result != null && !result.equals("allcontact")){
			// Sorts by upper-cased name, so ordering ignores case. Columns 0 to 3 come back as id,
			// name, number and fav, and showContacts reads them by that index.
			cursor = dbhelp.fetchcalllog("select contact_id,contact_name,contact_num, fav from '" + result + "' order by UPPER(contact_name)");
			}

			return null;
		}

		protected void showContacts (Void result){
			// With no cursor the loading dialog stays open and the list is not changed.
			if (cursor != null) {
				hideDialog();

				// Zero rows show the empty state, but an adapter over an empty list is still
				// created below.
				if(cursor.getCount()==0)
				{
					nodata();
				}
				else
				{
					noContactsImage.setVisibility(View.GONE);
					contactListView.setVisibility(View.VISIBLE);
					searchEditText.setVisibility(View.VISIBLE);

					if(cursor.getCount()>15) {
						sdkversion = android.os.Build.VERSION.SDK_INT;
						if (sdkversion > 10) {
						}
					}
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(activity);
					// Both default to "0", a single entry without a comma, which takes the
					// single-entry branch.
					sipArray = preferences.getString("siparray", "0");
					sipUserArray = preferences.getString("sipuserarray", "0");
					// Each string loses its trailing comma, if it has one.
					if (sipArray.charAt(sipArray.length() - 1) == ',') {
						sipArray = sipArray.substring(0, sipArray.length() - 1);
					}
					if (sipUserArray.charAt(sipUserArray.length() - 1) == ',') {
						sipUserArray = sipUserArray.substring(0,
								sipUserArray.length() - 1);
					}


					String[] arr=null;
					String sipNameArray[]=null;
					// Only a value containing a comma is split; a single number is compared whole
					// in the else branch.
					if (sipArray.contains(",")) {
						arr = sipArray.split(",");
						sipNameArray = sipUserArray.split(",");
					}
					myBooks.clear();
					while (cursor.moveToNext())
					{
						String cont_id=cursor.getString(0);
						String name=cursor.getString(1);
						String number=cursor.getString(2);
						String fav=cursor.getString(3);
						// Keeps digits only, so "+1 (555) 010" becomes "1555010" before matching.
						String newnum=number.replaceAll("\\D", "");
						// For a matching number only the index whose entry equals it adds a SIP
						// row. A non-matching number adds one identical non-SIP row per entry,
						// which the LinkedHashSet later merges. Example: arr {"111","222"} and
						// "222" give one row with sipNameArray[1], while "333" gives two equal
						// rows that merge into one. sipUserArray needs at least as many entries as
						// sipArray.
						if(sipArray.contains(",")){
							for(int i=0;i<arr.length;i++)
							{
								if(Arrays.asList(arr).contains(newnum)){
									if(arr[i].equals(newnum))
									{
										hm = new HashMap<String, Object>();
										hm.put(CONTACTID,cont_id);
										hm.put(CONTACTKEY,name);
										hm.put(CONTACTNumber,newnum);
										hm.put(CONTACTFAV, fav);
										hm.put(SIP,sip_label);
										hm.put(SIP_USER,sipNameArray[i]);
										myBooks.add(hm);
									}
								}
								else{
									hm = new HashMap<String, Object>();
									hm.put(CONTACTID,cont_id);
									hm.put(CONTACTKEY,name);
									hm.put(CONTACTNumber,newnum);
									hm.put(CONTACTFAV, fav);
									hm.put(SIP,not_sip_label);
									hm.put(SIP_USER,"");
									myBooks.add(hm);
								}
							}
						}
						else {
							// The single number is compared with the whole string, and a match
							// takes the whole sipUserArray as its user name.
							if(Arrays.asList(new String[]{sipArray}).contains(newnum))
							{
								hm = new HashMap<String, Object>();
								hm.put(CONTACTID,cont_id);
								hm.put(CONTACTKEY,name);
								hm.put(CONTACTNumber,newnum);
								hm.put(CONTACTFAV, fav);
								hm.put(SIP,sip_label);
								hm.put(SIP_USER,sipUserArray);
								myBooks.add(hm);
							}
							else {
								hm = new HashMap<String, Object>();
								hm.put(CONTACTID,cont_id);
								hm.put(CONTACTKEY,name);
								hm.put(CONTACTNumber,newnum);
								hm.put(CONTACTFAV, fav);
								hm.put(SIP,not_sip_label);
								hm.put(SIP_USER,"");
								myBooks.add(hm);
							}
						}

					}
				}
				// HashMap equality compares entries, so rows with identical contents collapse, and
				// LinkedHashSet keeps first-seen order, preserving the name ordering of the query.
				LinkedHashSet<HashMap<String, Object>> hashSet = new LinkedHashSet<HashMap<String, Object>>(myBooks);
				ArrayList<HashMap<String, Object>> uniqueBooks = new ArrayList<HashMap<String, Object>>(hashSet);
				myBooks = uniqueBooks;
				// A new adapter replaces any earlier one, so the search TextWatcher filters the
				// rows just loaded.
				contactsAdapter = new ContactsListAdapter(myBooks, activity, "ALL_CONTACT", mDataArray, false, get_layout);
				contactListView.setAdapter(contactsAdapter);
				contactsAdapter.notifyDataSetChanged();
				contactsAdapter.SetOnItemClickListener(new ContactsListAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
					}
				});

				if (action != null && action.length() != 0) {
					if (action.equals("Add")) {


					} else if (action.equals("Edit")) {

						}
					}
				// Closed once read, so a later task has to query again.
				cursor.close();
			}
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground (Void... params) {
			return queryContacts(params);
		}

		@Override
		protected void onPostExecute (Void result) {
			showContacts(result);
		}

		@Override
		protected void onPreExecute () {
			// The dialog is usually already showing from onCreate; show here covers tasks started
			// through getdata.
			showDialog();
			super.onPreExecute();
		}

	}


	/**
	 * Records the index of the first entry for each starting character and skips null or blank
	 * entries. Example: ["A","Apple","B"] gives items (0,"A") and (2,"B"). It also creates dbhelp
	 * for the background query.
	 */
	protected void loadAlphabetItems () {
		mDataArray = new ArrayList<String>();

		mDataArray = DataHelper.getAlphabetData();
		dbhelp = new DatabaseHelper(activity);

		// Create the alphabet index items
		mAlphabetItems = new ArrayList<AlphabetItem>();

		List<String> strAlphabets = new ArrayList<String>();
		for (int i = 0; i < mDataArray.size(); i++) {
			String name = mDataArray.get(i);

			if (name == null || name.trim().isEmpty())
				continue;

			String word = name.substring(0, 1);

			if (!strAlphabets.contains(word)) {
				strAlphabets.add(word);
				mAlphabetItems.add(new AlphabetItem(i, word, false));
			}
		}
	}
	/**
	 * Setup index scroll bar
	 */
	protected void setupIndexBar () {
		contactListView.setLayoutManager(new LinearLayoutManager(activity));

		contactListView.setIndexTextSize(12);
		contactListView.setIndexBarColor("#FFFFFF");
		contactListView.setIndexBarCornerRadius(0);
		// The index bar's transparency is set to 0.4.
		contactListView.setIndexBarTransparentValue((float) 0.4);
		contactListView.setIndexbarMargin(0);
		contactListView.setIndexbarWidth(30);
		contactListView.setPreviewPadding(0);
		contactListView.setIndexBarTextColor("#1F365C");
		contactListView.setIndexBarVisibility(true);
	}

	public void showDialog () {
		loadingDialog.show();
	}

	public void getdata(){
		// Does nothing if onCreate or an earlier call already created the task.
		if(mBackground_allcontacts == null){
			mBackground_allcontacts = new Background_allcontacts();
			mBackground_allcontacts.execute();
		}

	}
	/**
	 * Same guard as getdata(), with action and extra passed on to the task.
	 */
	public void getdata(String action, String extra){
		if(mBackground_allcontacts == null){
			mBackground_allcontacts = new Background_allcontacts(action, extra);
			mBackground_allcontacts.execute();
		}

	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * Hide the soft keyboard
	 */
	public void hideSoftKeyboard(){
		// Without a focused view there is no window token to hide the keyboard from.
		if(getCurrentFocus()!=null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
	public void hideDialog(){
		loadingDialog.dismiss();
	}
	/**
	 * Swaps the list and search box for the empty-state image.
	 */
	public void nodata() {
		Toast.makeText(activity, getString(R.string.no_sip_contacts), Toast.LENGTH_SHORT).show();
		noContactsImage.setVisibility(View.VISIBLE);
		contactListView.setVisibility(View.GONE);
		searchEditText.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		hideSoftKeyboard();

		// The row map from showContacts; CONTACTNumber holds the digits-only number.
		HashMap<String,Object> list = (HashMap<String,Object>)contactsAdapter.getItem(position);
		String cont_id = (String)list.get(CONTACTID);
		String cont_number = (String)list.get(CONTACTNumber);
		String cont_name = (String)list.get(CONTACTKEY);
		if(cont_name.equals("Unknown")){
		}

		// The caller reads the choice from the "cont_id", "cont_name" and "cont_number" extras.
		Intent intent = new Intent();
		intent.putExtra("cont_id",cont_id);
		intent.putExtra("cont_name",cont_name);
		intent.putExtra("cont_number", cont_number);
		setResult(RESULT_OK, intent);
		finish();

	}

	private boolean checkPermission() {
		// Only READ_CONTACTS is checked, although the requests below also ask for WRITE_CONTACTS.
		int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	private void requestPermission() {

		// The rationale dialog appears only when the system says a rationale should be shown for
		// both permissions; otherwise the system prompt is shown directly.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) && ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_CONTACTS)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
					.setTitle("Permission Access")
					.setMessage("You must have to allow contact permission from setting of application?")
					.setCancelable(false)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Opens this app's details page in Settings, and falls back to the
							// general apps list if no activity handles that intent.
							try {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
								startActivity(intent);
							}
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Re-checks on dismissal. If access was granted meanwhile, the sync
							// service starts; otherwise the system prompt asks again.
							if(checkPermission()) {
								Intent intent = new Intent(getApplicationContext(),Contact_sync.class);
								startService(intent);
							}
							else {
								ActivityCompat.requestPermissions(ContactList.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, PREMISSION_CONTACT_REQUEST_CODE);

							}
						}
					})
					.setIconAttribute(android.R.attr.alertDialogIcon);
			AlertDialog alertDialog = alertDialogBuilder.show();
			alertDialog.setCanceledOnTouchOutside(false);

		} else {
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, PREMISSION_CONTACT_REQUEST_CODE);}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PREMISSION_CONTACT_REQUEST_CODE: {

				// An empty result array, as from an interrupted request, leads to no action.
				if (grantResults.length > 0) {
					// READ_CONTACTS comes first in every request here, so only its result decides.
					boolean readContacts = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					boolean showRationale = false;
					if (readContacts)
					{
						// Same split as onCreate: "0" only reports the pending sync, and any other
						// value loads from the database.
						if(service_start.equals("0")){
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.synchronize_contacts), Toast.LENGTH_SHORT).show();
						}
						else {
							Background_allcontacts mBackground_allcontacts = null;
							// A local variable holds this task, so the field checked by getdata
							// stays unchanged.
							mBackground_allcontacts = new Background_allcontacts();
							mBackground_allcontacts.execute();
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Until you grant the contact permission, we canot display the contacts.", Toast.LENGTH_LONG).show();

						showRationale = true;
					}
					// After a refusal, the same dialog as in requestPermission offers Settings or
					// another prompt.
					if (showRationale) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
								.setTitle("Permission Access")
								.setMessage("You must have to allow contact permission from setting of application?")
								.setCancelable(false)
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										try {
											Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
											intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
											startActivity(intent);
										} catch (ActivityNotFoundException e) {
											Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
											startActivity(intent);
										}
									}
								})
								.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										if(checkPermission()) {
											Intent intent = new Intent(getApplicationContext(),Contact_sync.class);
											startService(intent);
										}
										else {
											ActivityCompat.requestPermissions(ContactList.this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, PREMISSION_CONTACT_REQUEST_CODE);

										}
									}
								})
								.setIconAttribute(android.R.attr.alertDialogIcon);
						AlertDialog alertDialog = alertDialogBuilder.show();
						alertDialog.setCanceledOnTouchOutside(false);

					} else {
						System.out.println("Not Call.");
					}
				}
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		contactListView.setVisibility(View.VISIBLE);
		// The keyboard is hidden 200 ms after resuming, through a Runnable posted on the search
		// field.
		searchEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager =
						(InputMethodManager) ContactList.this.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}
		}, 200);


	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Index 2 of getCompoundDrawables is the right-hand drawable, where the close icon sits.
		final  int DRAWABLE_RIGHT = 2;

		// The close icon exists only while trimmed text is non-empty, matching the condition
		// onTextChanged uses to show it.
		if ((searchEditText.getText().toString().trim().length() > 0)) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// A release counts as on the icon when its raw X is within the icon's width of the
				// field's right edge.
				if (event.getRawX() >= (searchEditText.getRight() - searchEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

					searchEditText.setText("");

					// Returning true consumes the tap, so the EditText does not also handle it.
					return true;
				}
			} else if ((searchEditText.getText().toString().length() == 0)) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					searchEditText.requestFocus();

				}
			}

		}
		// Any other touch falls through to the EditText's normal handling.
		return false;


	}
}
