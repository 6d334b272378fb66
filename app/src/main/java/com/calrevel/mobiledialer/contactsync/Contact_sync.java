/*
 * Runs as a sticky background service that keeps a worker thread looping while the service lives.
 * On creation it loads the stored API address, reads the country calling codes from the local
 * database and registers a content observer on the contacts table. When no service status is
 * saved, it also constructs a ContactSyncClass. Each start command refreshes the saved SIP array,
 * server and username and starts the worker once. Destruction clears contact_bool_check,
 * interrupts the worker and unregisters the observer.
 */
package com.calrevel.mobiledialer.contactsync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.db.DatabaseHelper;

import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;
import java.util.Timer;

public class Contact_sync extends Service  {
	public Thread contact_notifyingThread;
	private ConditionVariable contact_mCondition;
	private static final String TAG = Contact_sync.class.getSimpleName();
	public Context ctx;
	public DatabaseHelper dbhelp;
	public Timer timer;
	public SharedPreferences.Editor edit;
	public String gen = "";
	public String contact = "";
	public String fcontact = "";
	public int totalcontact = 0;
	public String test = "";
	public String contactNo = "";
	public String strcode = "0";
	public String intcode = "0";
	public int code_length = 0;
	public boolean isValid = false;
	public Phonenumber.PhoneNumber number = null;
	public PhoneNumberUtil phoneUtil;
	InputStream inputStream = null;
	public int backgroung_flag = 0;
	public String sipdata = "";
	public Boolean contact_bool_check = true;
	public int flag = 0;
	public String server_ip = "";
	public int favflag = 0;
	String pendingText = "";
	String apiIp = "";
	SharedPreferences preferences;


	private static final String WIZARD_PREF_NAME = "Register Preference";



	/**
	 * apiIp stays empty when APIIP is absent; onCreate calls this before anything else.
	 */
	private void getpreference() {
		preferences = getSharedPreferences(WIZARD_PREF_NAME, Context.MODE_PRIVATE);
		apiIp = preferences.getString("APIIP", "");
		System.out.println(apiIp);

	}

	/**
	 * Because the LinkedHashSet keeps the first occurrence in its original order, "a,b,a" becomes
	 * the set [a, b], prints as "[a, b]" and is trimmed back to "a,b".
	 */
	public String deDup(String v) {

		// a Set is something that cannot have duplicates
		Set<String> set = new LinkedHashSet<String>(
				Arrays.asList(v.split(",")));
		// I convert the Set into a string (it will appear with brackets, commas and spaces)
		return set.toString()
				// I remove the brackets at the beginning and end of the
				// string; it's a regular expression
				.replaceAll("(^\\[|\\]$)", "")
				// remove the spaces after the ,
				.replace(", ", ",");
	}

	public GlobalClass globalApp;
	ContactsChangeObserver contactsObserver;

	/**
	 * Adding part1 to nextInt(part2 * 4) keeps the result clear of the 10000 to 29999 range that
	 * gen() returns.
	 */
	public int fgen() {
		int part1 = 30000;
		int part2 = 10000;
		// Generate random int value from 30000 to 69999
		Random rand = new Random(System.currentTimeMillis());
		int value = rand.nextInt(part2 * 4) + part1;

		return value;
	}

	public int gen() {
		int part1 = 10000;
		int part2 = 20000;
		// Generate random int value from 10000 to 29999
		Random rand = new Random(System.currentTimeMillis());
		int value = rand.nextInt(part2) + part1;

		return value;
	}

	/**
	 * Any non-null active network counts, and its connected state is not consulted.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Binding yields no interface, so the service is driven through startService and
	 * onStartCommand.
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		getpreference();
		Log.v(TAG, "oncreate");
		ctx = Contact_sync.this;
		dbhelp = new DatabaseHelper(ctx);

		globalApp = GlobalClass.getInstance();
		Cursor r_cur = dbhelp
				.fetchcalllog("select strcode,intcode from country_code");
		// Only the last row's values survive the loop. With no rows, strcode and intcode stay "0",
		// giving code_length 1, while an intcode of "91" would give 2.
		if (r_cur != null) {
			while (r_cur.moveToNext()) {
				strcode = r_cur.getString(0);
				intcode = r_cur.getString(1);
			}
			r_cur.close();
		}
		code_length = intcode.length();

		// The observer is registered here and unregistered in onDestroy, so it lives exactly as
		// long as the service.
		registerForContactsResolver();
		System.out.println("contact_sync strcode" + strcode);
		System.out.println("contact_sync intcode" + intcode);
		super.onCreate();
		Log.v(TAG + " ", "oncreate later");
		// start the contact sync when no service status has been saved yet
		String check = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getString("service_status", "");

		// An empty service_status, the default, leads to one ContactSyncClass construction; the
		// local reference is not read afterwards.
		if (check.length() == 0 || check == null) {
			@SuppressWarnings("unused")
			ContactSyncClass csc = new ContactSyncClass(ctx);

		}

	}

	@Override
	public void onDestroy() {

		// Clearing the flag first lets the worker loop end after its current wait.
		contact_bool_check = false;
		this.stopSelf();
		stopThread();
		Log.v("contact_sync", "ondestroyee");
		if (contactsObserver != null) {
			Contact_sync.this.getApplicationContext().getContentResolver()
					.unregisterContentObserver(contactsObserver);
		}
		super.onDestroy();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This reads ctx, so it relies on onCreate having run first. Only the first start command
		// launches the worker thread; later ones find it running.
		test = PreferenceManager.getDefaultSharedPreferences(ctx).getString(
				"siparray", "0");
		server_ip = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getString("server", "203.0.113.10");
		username = PreferenceManager.getDefaultSharedPreferences(ctx)
				.getString("username", "");

		if (contact_notifyingThread == null) {
			contact_notifyingThread = new Thread(null, contact_mTask,
					"Contact_sync_Service");
			// The condition starts closed, so each block call waits the full timeout unless
			// something opens it.
			contact_mCondition = new ConditionVariable(false);
			contact_notifyingThread.start();
		}

		return Service.START_STICKY;
	}

	String username;

	public void registerForContactsResolver() {
		contactsObserver = new ContactsChangeObserver(new Handler(), getApplicationContext());
		getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, false,
				contactsObserver);
	}

	private Runnable contact_mTask = new Runnable() {

		public void run() {

			// The first pass skips the wait because flag is 0 and then sets flag to 1, so every
			// later pass waits up to 120000 ms. Once contact_bool_check turns false, the last
			// check interrupts the thread and clears the field, which lets a later onStartCommand
			// create a new worker.
			while (contact_bool_check) {
				Log.v("contact_sync flag", flag + "");
				if (flag != 0) {
					contact_mCondition.block(120000);// 2 minutes time interval
				}
				if (contact_bool_check) {
					flag = 1;
				}

				if (contact_bool_check == false && contact_notifyingThread != null) {
					contact_notifyingThread.interrupt();
					contact_notifyingThread = null;
				}
			}

		}
	};

	/**
	 * Only a live thread is interrupted, and the field itself is left unchanged here.
	 */
	public void stopThread() {
		if (contact_notifyingThread != null) {
			if (contact_notifyingThread.isAlive()) {
				contact_notifyingThread.interrupt();
			}
		}
	}

}
