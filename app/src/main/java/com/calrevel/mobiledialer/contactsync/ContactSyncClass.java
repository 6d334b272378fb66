/*
 * Reads the device's contacts and their phone numbers, normalises each number with libphonenumber,
 * and rebuilds a local SQLite contacts table from them. Work starts in the constructor: it starts
 * an AsyncTask, which calls startContactSync, which starts a plain thread that runs
 * reloadPhoneBook. reloadPhoneBook loads the phone book, drops the table named in preferences,
 * creates a freshly named table and inserts one row per usable number. It works in bunches of 100
 * contacts, and after each bunch it publishes progress through GlobalClass, preferences and
 * broadcasts. The region code isoCountry and the shared phoneUtil instance are set during this
 * flow and reused by getFavContact.
 */
package com.calrevel.mobiledialer.contactsync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.contactsync.pojo.PhoneBookDiff;
import com.calrevel.mobiledialer.contactsync.pojo.PhoneBookRecord;
import com.calrevel.mobiledialer.contactsync.pojo.PhonePojo;
import com.calrevel.mobiledialer.contactsync.pojo.UpdatedRecord;
import com.calrevel.mobiledialer.db.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactSyncClass {
    private static final String TAG = ContactSyncClass.class.getName();

    /**
     * Holds the number of full bunches of defaultContactBunch records. For 250 records this is 250
     * / 100 = 2.
     */
    private long lastContactsChanged = 0;
    private int contactDivided;
    /**
     * Shared editor that several methods reassign before they write preference flags.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Holds the records left over after the full bunches. For 250 records this is 250 % 100 = 50.
     */
    private int contactModulo;
    /**
     * Lock taken by loadPhoneBook, so that no two threads query and build the phone book at the
     * same time.
     */
    private final Object contactsSync = new Object();
    /**
     * Bunch size in reloadPhoneBook: a progress broadcast goes out after each full bunch of this
     * many records.
     */
    private int defaultContactBunch = 100;
    /**
     * Holds the phone book loaded by the last reloadPhoneBook, or null before the first load.
     * diffPhoneBook compares against it.
     */
    private PhoneBookRecord[] currentPhoneBook;
    String tableName;
    /**
     * Name of the table being created in this run. It is "allcontact_" followed by a number from
     * gen(), and it is saved to preferences as the table name for the next run.
     */
    String newTableName = "";
    private PhoneNumberUtil phoneUtil;
    private String isoCountry;
    /**
     * Comma-separated digits-only numbers built up during reloadPhoneBook. The same number can be
     * appended more than once, and deDup collapses the repeats at the end.
     */
    String numberList = "";

    Context context;

    public ContactSyncClass(Context context) {
        this.context = context;
        try {

            // The "service_status" flag is written before the background work is queued, so it is
            // set even if the sync later fails.
            prefsEditor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
            prefsEditor.putString("service_status", "called");
            prefsEditor.commit();
            prefsEditor.apply();


            // Runs on the AsyncTask executor, but startContactSync only spawns its own thread, so
            // the AsyncTask finishes almost at once.
            new BackgroundSync().execute();



        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Sorts records by contact id into added (only in newRecords), updated (in both but not equal
     * by isRecordsEquals) and removed (only in current). Each lookup is a linear scan through
     * findRecord, so the cost grows with the product of the two array lengths.
     */
    private PhoneBookDiff diffPhoneBook(final PhoneBookRecord[] current, final PhoneBookRecord[] newRecords) {
        PhoneBookDiff diff = new PhoneBookDiff();



        for (PhoneBookRecord newRecord : newRecords) {
            PhoneBookRecord oldRecord = findRecord(current, newRecord.getContactId());
            if (oldRecord != null) {
                if (!isRecordsEquals(oldRecord, newRecord)) {

                    diff.getUpdatedContacts().add(new UpdatedRecord(oldRecord, newRecord));
                }

            } else {
                diff.getAddedContacts().add(newRecord);
            }


        }

        for (PhoneBookRecord oldRecord : current) {
            PhoneBookRecord newRecord = this.findRecord(newRecords, oldRecord.getContactId());
            if (newRecord == null) {
                diff.getRemovedContacts().add(oldRecord);
            }


        }
        return diff;
    }

    /**
     * Linear search by contact id. It returns the first match, or null when no record has that id.
     */
    private PhoneBookRecord findRecord(final PhoneBookRecord[] records, final long id) {
        for (PhoneBookRecord record : records) {
            if (record.getContactId() == id) {

                return record;
            }
        }
        return null;

    }

    // Only the first phone of each record is compared
    private boolean isRecordsEquals(final PhoneBookRecord record1, final PhoneBookRecord record2) {
        // Names are compared with equals, so comparison is case-sensitive and both records need
        // non-null names. loadPhoneBook always sets them.
        if (!record1.getFirstName().equals(record2.getFirstName())) {
            return false;
        }

        if (!record1.getLastName().equals((record2.getLastName()))) {
            return false;
        }

        // Both loops are fixed at one pass, so only index 0 of each phone list is read. A record
        // with an empty phone list makes get(0) throw IndexOutOfBoundsException.
        for (int i = 0, max = 1; i < max; i++) {
            PhonePojo phone1 = record1.getPhones().get(i);
            boolean found = false;
            for (int j = 0, maxJ = 1; j < maxJ; j++) {
                PhonePojo phone2 = record2.getPhones().get(j);
                // Phones count as the same entry only when their phone row ids match. A different
                // id at index 0 leaves found false, and the records are reported unequal.
                if (phone2.getId() != phone1.getId()) {
                    continue;
                }

                if (!phone2.getNumber().equals(phone1.getNumber())) {
                    return false;
                }

                found = true;
                break;
            }
            if (!found) {
                return false;
            }
        }


        return true;
    }


    /**
     * Runs in two passes: first it reads contacts that have a phone, then it attaches phone rows
     * to them by contact id. Returns an empty array when the resolver or either cursor is null,
     * even if the first pass has already collected names.
     */
    private PhoneBookRecord[] loadPhoneBook() {
        synchronized (contactsSync) {
            // isoCountry is whatever startContactSync read from preferences. It is null if
            // loadPhoneBook runs before startContactSync.
            System.out.println(isoCountry);
            Log.d(TAG, "Loading phone book");
            long startTime = SystemClock.uptimeMillis();
            HashMap<Long, PhoneBookRecord> records = new HashMap<Long, PhoneBookRecord>();

            List<PhoneBookRecord> recordList = new ArrayList<PhoneBookRecord>();
            ContentResolver cr = context.getContentResolver();
            if (cr == null) {
                return new PhoneBookRecord[0];
            }
            Cursor namesCursor = cr
                    .query(ContactsContract.Contacts.CONTENT_URI,
                            new String[]{ContactsContract.Contacts._ID,
                                    ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts.HAS_PHONE_NUMBER
                                    + " > 0", null, ContactsContract.Contacts._ID + " desc"
                    );
            if (namesCursor == null) return new PhoneBookRecord[0];

            int colnContactId = namesCursor
                    .getColumnIndex(ContactsContract.Contacts._ID);
            int colnName = namesCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

            while (namesCursor.moveToNext()) {


                long id = namesCursor.getLong(colnContactId);
                String name = namesCursor.getString(colnName);
                // Contacts with no display name are left out of the map, so phone rows that point
                // to them are skipped in the second pass.
                if (name == null) {
                    continue;
                }
                // Splits at the first space only. "Ada Byron King" gives first "Ada" and last
                // "Byron King"; "Ada" gives first "Ada" and last "".
                String[] names = name.split(" ", 2);
                PhoneBookRecord record = new PhoneBookRecord();
                record.setContactId(id);
                if (names.length == 2) {
                    record.setFirstName(names[0]);
                    record.setLastName(names[1]);
                } else {
                    record.setFirstName(name);
                    record.setLastName("");
                }
                recordList.add(record);
                // The map gives the phone pass a constant-time lookup by contact id, and
                // recordList keeps the query order for the result.
                records.put(id, record);
            }

            namesCursor.close();


            Cursor phonesCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                            ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER},

                    null, null, ContactsContract.CommonDataKinds.Phone._ID + " desc");
            if (phonesCursor == null) return new PhoneBookRecord[0];
            int phoneContactId = phonesCursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            int phoneId = phonesCursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            int colnPhoneNumber = phonesCursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);


            Log.d(TAG, "Phone book phase 1 in " + (SystemClock.uptimeMillis() - startTime) + " ms");
            // The PhoneNumberUtil instance is created once and kept in the field. getFavContact
            // depends on it being set here.
            if (phoneUtil == null){

            phoneUtil = PhoneNumberUtil.getInstance();
            }
            Log.d(TAG, "Phone book phase 2 in " + (SystemClock.uptimeMillis() - startTime) + " ms");
            while (phonesCursor.moveToNext()) {

                long contactId = phonesCursor.getLong(phoneContactId);

                PhoneBookRecord record = records.get(contactId);
                // Skips phone rows whose contact was left out in the first pass, for example
                // because its display name was null.
                if (record == null) continue;

                long id = phonesCursor.getLong(phoneId);
                String number = phonesCursor.getString(colnPhoneNumber);

                // The stored number is kept as is unless it parses as a valid mobile or
                // fixed-line-or-mobile number. Then it becomes E.164, for example "+15551234567".
                String res = number;
                try {
                    PhoneNumber phPhoneNumber = phoneUtil.parse(number, isoCountry);

                    boolean isValid = phoneUtil.isValidNumber(phPhoneNumber);
                    PhoneNumberUtil.PhoneNumberType numberType = phoneUtil.getNumberType(phPhoneNumber);

                    if (isValid && (PhoneNumberUtil.PhoneNumberType.MOBILE == numberType || PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE == numberType)) {

                        res = phoneUtil.format(phPhoneNumber, PhoneNumberFormat.E164);
                    }
                } catch (NumberParseException e) {
                    // If parsing fails, for example when the region is not recognised and the
                    // number has no leading +, only the digits are kept: "(555) 123-4567" becomes
                    // "5551234567".
                    res = number.replaceAll("[^\\d]", "");
                }
                record.getPhones().add(new PhonePojo(res, id));
            }
            phonesCursor.close();


            Log.d(TAG, "Phone book loaded in " + (SystemClock.uptimeMillis() - startTime) + " ms");
            return recordList.toArray(new PhoneBookRecord[recordList.size()]);
        }
    }

    /**
     * Rebuilds the contacts table from scratch. It loads the phone book, drops the table named in
     * preferences, creates a new table with a random suffix and inserts one row per phone. After
     * each bunch and after the last rows it publishes the accumulated JSON, the new table name and
     * a "Service_running" broadcast. A "Service_Finish" broadcast is sent at the end in all cases.
     */
    private void reloadPhoneBook() {

        DatabaseHelper db = new DatabaseHelper(context);

        final GlobalClass gc = GlobalClass.getInstance();
        final PhoneBookRecord[] phoneBook = loadPhoneBook();

        if (currentPhoneBook != null) {
            Log.d(TAG, "currentPhoneBook length  " + currentPhoneBook.length);
            // The diff is computed against the previous load before currentPhoneBook is replaced
            // by the new array.
            diffPhoneBook(currentPhoneBook, phoneBook);


        }

        currentPhoneBook = phoneBook;

        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults to "allcontact" on the first run. Later runs get the name saved by the previous
        // run.
        tableName = prfs.getString("dynamic table name","allcontact");

        Log.v(TAG, "dynamic table" + tableName);

        db.updatedata("DROP TABLE '" + tableName + "'");
        // gen() seeds Random with the current time, so the suffix is between 10000 and 29999. For
        // example, the table could be "allcontact_17342".
        newTableName = "allcontact_" + gen();

        db.updatedata("CREATE TABLE if not exists '" + newTableName + "' (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "contact_name TEXT,contact_num TEXT,fav TEXT, contact_id TEXT,contactImage TEXT)");


        String phoneNo;
        String name;
        long phoneId;
        try {
            // Reset on each run so numbers from an earlier sync are not carried over.
            numberList = "";
            JSONObject jsonResponse = new JSONObject();

            JSONArray contactArray = new JSONArray();

            JSONObject contactDetails;

            System.out.println("Dialer Contact" + " total length : " + currentPhoneBook.length);
            // Exactly 100 records is not more than the bunch size, so it takes the single-pass
            // branch below. With 250 records there are bunches 0–99 and 100–199 and then the
            // remainder 200–249, and each one is followed by a "Service_running" broadcast.
            if (currentPhoneBook.length > defaultContactBunch) {
                int i, j;

                contactDivided = currentPhoneBook.length / defaultContactBunch;
                System.out.println("Dialer Contact length : " + contactDivided);
                for (i = 0; i < contactDivided; i++) {
                    // j covers the i-th bunch: from i*100 inclusive to i*100+100 exclusive.
                    for (j = i * defaultContactBunch; j < (i * defaultContactBunch) + defaultContactBunch; j++) {


                        if (currentPhoneBook[j].getPhones().size() != 0) {

                            for (int k = 0, phnSize = currentPhoneBook[j].getPhones().size(); k < phnSize; k++) {

                                phoneId = currentPhoneBook[j].getPhones().get(k).getId();
                                phoneNo = currentPhoneBook[j].getPhones().get(k).getNumber();
                                String Namefirst = currentPhoneBook[j].getFirstName();
                                String Namelast = currentPhoneBook[j].getLastName();
                                name = Namefirst + " " + Namelast;
                                long contactId = currentPhoneBook[j].getContactId();

                                contactDetails = new JSONObject();
                                contactDetails.put("ContactId", contactId);
                                contactDetails.put("ContactFirstName", currentPhoneBook[j].getFirstName());
                                contactDetails.put("ContactLastName", currentPhoneBook[j].getLastName());
                                contactDetails.put("PhoneId", phoneId);
                                contactDetails.put("PhoneNo", phoneNo);

                                // The JSON entry keeps the number as loaded, before the digit
                                // stripping below. It is added even when the phone is later
                                // skipped as empty.
                                contactArray.put(contactDetails);

                                phoneNo = phoneNo.replaceAll("\\D", "");
                                // Drop a single leading zero, but keep a "00" prefix
                                if (phoneNo.length() > 1) {
                                    // "0612345678" becomes "612345678", while "0044…" is left
                                    // unchanged because its second digit is also zero.
                                    String startCountryCode = phoneNo.substring(0, 1);

                                    if (startCountryCode.equals("0")) {
                                        String doubleZero = phoneNo.substring(1, 2);
                                        if (!doubleZero.equals("0")) {
                                            phoneNo = phoneNo.substring(1, phoneNo.length());
                                        }


                                    }

                                }


                                if (phoneNo.equals("")) {

                                    continue;
                                }
                                if (name.equals("")) {
                                    name = "Unknown";
                                }
                                // Doubles each single quote so the name can sit inside the quoted
                                // SQL literal: "O'Neil" becomes "O''Neil". The trim removes the
                                // space left by an empty last name.
                                name = name.replace("'", "''").trim();
                                String res = phoneNo;

                                if (phoneNo != "") {

                                    try {
                                        // phoneNo is digits only at this point, so there is no
                                        // leading +, and the region in isoCountry decides how the
                                        // number is read.
                                        PhoneNumber phPhoneNumber = phoneUtil.parse(phoneNo, isoCountry);


                                        boolean isValid = phoneUtil.isValidNumber(phPhoneNumber);
                                        PhoneNumberUtil.PhoneNumberType numberType = phoneUtil.getNumberType(phPhoneNumber);

                                        if (isValid && (PhoneNumberUtil.PhoneNumberType.MOBILE == numberType || PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE == numberType)) {

                                            res = phoneUtil.format(phPhoneNumber, PhoneNumberFormat.E164);
                                        }
                                    } catch (NumberParseException e) {

                                        res = phoneNo.replaceAll("[^\\d]", "");

                                    }
                                    // Removes the + from an E.164 result, so "+15551234567" is
                                    // stored as "15551234567". The same value goes into the table,
                                    // the photo lookup and numberList.
                                    res = res.replaceAll("[^\\d]", "");
                                    numberList = numberList + res + ",";
                                }


                                db.updatedata("INSERT INTO '" + newTableName + "' (contact_name,contact_num,fav, contact_id, contactImage)"
                                        + "values('" + name + "','" + res + "','" + 0 + "','" + String.valueOf(contactId) + "','" + BitMapToString(getContactPhoto(res)) + "')");
                                System.out.println("Dialer Name 1 : " + name + " Number " + res);

                                if (res != "") {
                                    numberList = numberList + res + ",";
                                }


                            }
                        }
                    }

                    // contactArray is never cleared, so each publish sends every entry collected
                    // so far, not only the current bunch.
                    jsonResponse.put("currentPhoneRecord", contactArray);

                    GlobalClass.getInstance().setCurrentRecord(context, jsonResponse.toString());
                    prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    prefsEditor.putString("check service start or not", "1");
                    // The new table name is saved after each bunch, so readers of the preference
                    // switch to the new table while it is still being filled.
                    prefsEditor.putString("dynamic table name",newTableName);
                    prefsEditor.commit();
                    prefsEditor.apply();


                    Intent intent = new Intent();
                    intent.setAction("com.calrevel.mobiledialer.contact.sync");
                    gc.set_Contact_sync_flag(context, true);
                    intent.putExtra("status", "Service_running");
                    context.sendBroadcast(intent);

                }
                // Remainder pass: it runs only when length is not a multiple of 100. For 200
                // records the modulo is 0 and no extra pass or broadcast happens.
                contactModulo = currentPhoneBook.length % defaultContactBunch;
                if (contactModulo != 0) {
                    // Starts right after the last full bunch, at 100 × contactDivided.
                    for (j = defaultContactBunch * contactDivided; j < currentPhoneBook.length; j++) {
                        if (currentPhoneBook[j].getPhones().size() != 0) {

                            for (int k = 0, phnSize = currentPhoneBook[j].getPhones().size(); k < phnSize; k++) {

                                phoneId = currentPhoneBook[j].getPhones().get(k).getId();
                                phoneNo = currentPhoneBook[j].getPhones().get(k).getNumber();
                                String Namefirst = currentPhoneBook[j].getFirstName();
                                String Namelast = currentPhoneBook[j].getLastName();
                                name = Namefirst + " " + Namelast;
                                long contactId = currentPhoneBook[j].getContactId();

                                contactDetails = new JSONObject();
                                contactDetails.put("ContactId", contactId);
                                contactDetails.put("ContactFirstName", currentPhoneBook[j].getFirstName());
                                contactDetails.put("ContactLastName", currentPhoneBook[j].getLastName());
                                contactDetails.put("PhoneId", phoneId);
                                contactDetails.put("PhoneNo", phoneNo);

                                contactArray.put(contactDetails);

                                phoneNo = phoneNo.replaceAll("\\D", "");

                                // Drop a single leading zero, but keep a "00" prefix
                                if (phoneNo.length() > 1) {
                                    String firstChar = phoneNo.substring(0, 1);


                                    if (firstChar.equals("0")) {
                                        String doubleZero = phoneNo.substring(1, 2);
                                        if (!doubleZero.equals("0")) {
                                            phoneNo = phoneNo.substring(1, phoneNo.length());
                                        }


                                    }
                                }

                                if (phoneNo.equals("")) {

                                    continue;
                                }
                                if (name.equals("")) {
                                    name = "Unknown";
                                }
                                name = name.replace("'", "''").trim();
                                String res = phoneNo;

                                if (phoneNo != "") {
                                    try {
                                        PhoneNumber phPhoneNumber = phoneUtil.parse(phoneNo, isoCountry);


                                        boolean isValid = phoneUtil.isValidNumber(phPhoneNumber);
                                        PhoneNumberUtil.PhoneNumberType numberType = phoneUtil.getNumberType(phPhoneNumber);

                                        if (isValid && (PhoneNumberUtil.PhoneNumberType.MOBILE == numberType || PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE == numberType)) {

                                            res = phoneUtil.format(phPhoneNumber, PhoneNumberFormat.E164);
                                        }
                                    } catch (NumberParseException e) {

                                        res = phoneNo.replaceAll("[^\\d]", "");

                                    }
                                    res = res.replaceAll("[^\\d]", "");
                                    numberList = numberList + res + ",";
                                }


                                db.updatedata("INSERT INTO '" + newTableName + "' (contact_name,contact_num,fav, contact_id, contactImage)"
                                        + "values('" + name + "','" + res + "','" + 0 + "','" + String.valueOf(contactId) + "','" + BitMapToString(getContactPhoto(res)) + "')");
                                System.out.println("Dialer Name 2 : " + name + " Number " + res);

                                if (res != "") {
                                    numberList = numberList + res + ",";
                                }


                            }
                        }
                    }

                    jsonResponse.put("currentPhoneRecord", contactArray);

                    // Publishes the full accumulated array once the remainder is done, the same
                    // way as after each full bunch.
                    GlobalClass.getInstance().setCurrentRecord(context, jsonResponse.toString());
                    prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    prefsEditor.putString("check service start or not", "1");
                    prefsEditor.putString("dynamic table name",newTableName);
                    prefsEditor.commit();
                    prefsEditor.apply();


                    Intent intent = new Intent();
                    intent.setAction("com.calrevel.mobiledialer.contact.sync");
                    gc.set_Contact_sync_flag(context, true);
                    intent.putExtra("status", "Service_running");
                    context.sendBroadcast(intent);
                }


            } else {


                // Single pass over all records when there are 100 or fewer, with one publish and
                // one "Service_running" broadcast at the end.
                for (int i = 0; i < currentPhoneBook.length; i++) {


                    if (currentPhoneBook[i].getPhones().size() != 0) {
                        for (int j = 0, k1 = currentPhoneBook[i].getPhones().size(); j < k1; j++) {
                            phoneId = currentPhoneBook[i].getPhones().get(j).getId();
                            phoneNo = currentPhoneBook[i].getPhones().get(j).getNumber();
                            String Namefirst = currentPhoneBook[i].getFirstName();
                            String Namelast = currentPhoneBook[i].getLastName();
                            name = Namefirst + " " + Namelast;
                            long contactId = currentPhoneBook[i].getContactId();



                            contactDetails = new JSONObject();
                            contactDetails.put("ContactId", contactId);
                            contactDetails.put("ContactFirstName", currentPhoneBook[i].getFirstName());
                            contactDetails.put("ContactLastName", currentPhoneBook[i].getLastName());
                            contactDetails.put("PhoneId", phoneId);
                            contactDetails.put("PhoneNo", phoneNo);

                            contactArray.put(contactDetails);




                            phoneNo = phoneNo.replaceAll("\\D", "");

                            // Drop a single leading zero, but keep a "00" prefix
                            if (phoneNo.length() > 1) {
                                String startCountryCode = phoneNo.substring(0, 1);

                                if (startCountryCode.equals("0")) {
                                    String doubleZero = phoneNo.substring(1, 2);
                                    if (!doubleZero.equals("0")) {
                                        phoneNo = phoneNo.substring(1, phoneNo.length());
                                    }

                                }

                            }


                            if (phoneNo.equals("")) {

                                // Skips the SQL insert and numberList for a number with no digits.
                                // Its JSON entry has already been added.
                                continue;
                            }
                            if (name.equals("")) {
                                name = "Unknown";
                            }
                            name = name.replace("'", "''").trim();
                            String res = phoneNo;

                            if (phoneNo != "") {

                                try {
                                    PhoneNumber phPhoneNumber = phoneUtil.parse(phoneNo, isoCountry);


                                    boolean isValid = phoneUtil.isValidNumber(phPhoneNumber);
                                    PhoneNumberUtil.PhoneNumberType numberType = phoneUtil.getNumberType(phPhoneNumber);

                                    if (isValid && (PhoneNumberUtil.PhoneNumberType.MOBILE == numberType || PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE == numberType)) {

                                        res = phoneUtil.format(phPhoneNumber, PhoneNumberFormat.E164);
                                    }
                                } catch (NumberParseException e) {

                                    res = phoneNo.replaceAll("[^\\d]", "");

                                }

                                // Strips the + from an E.164 result, as in the batched branches.
                                res = res.replaceAll("[^\\d]", "");

                                numberList = numberList + res + ",";

                            }


                            db.updatedata("INSERT INTO '" + newTableName + "' (contact_name,contact_num,fav, contact_id, contactImage)"
                                    + "values('" + name + "','" + res + "','" + 0 + "','" + String.valueOf(contactId) + "','" + BitMapToString(getContactPhoto(res)) + "')");
                            System.out.println("Dialer Name 3 : " + name + " Number " + res);
                            if (res != "") {
                                numberList = numberList + res + ",";
                            }

                        }
                    }

                }
                jsonResponse.put("currentPhoneRecord", contactArray);

                GlobalClass.getInstance().setCurrentRecord(context, jsonResponse.toString());
                prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                prefsEditor.putString("check service start or not", "1");
                prefsEditor.putString("dynamic table name",newTableName);
                prefsEditor.commit();
                prefsEditor.apply();


                Intent intent = new Intent();
                intent.setAction("com.calrevel.mobiledialer.contact.sync");
                gc.set_Contact_sync_flag(context, true);
                intent.putExtra("status", "Service_running");
                context.sendBroadcast(intent);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        // Removes one trailing comma, so "1,2," becomes "1,2".
        if (numberList.length() != 0 && numberList.charAt(numberList.length() - 1) == ',') {
            numberList = numberList.substring(0, numberList.length() - 1);
        }

        // Because numbers are appended more than once, de-duplication leaves each number once, in
        // the order it first appeared.
        numberList = deDup(numberList);
        Intent intent2 = new Intent();
        intent2.setAction("com.calrevel.mobiledialer.contact.sync");
        gc.set_Contact_sync_flag(context, true);
        intent2.putExtra("status", "Service_Finish");
        context.sendBroadcast(intent2);



    }

    /**
     * Returns "" for a null bitmap. Otherwise it returns the PNG bytes in Base64. PNG is lossless,
     * so the quality value is ignored, and Base64.DEFAULT inserts line breaks into long output.
     */
    public String BitMapToString(Bitmap bitmap) {
        String temp;
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            temp = Base64.encodeToString(b, Base64.DEFAULT);
        } else {
            temp = "";

        }
        return temp;
    }


    /**
     * Must run before reloadPhoneBook, because it sets isoCountry, which every parse uses. The
     * "check service start or not" flag is "0" while the sync runs and is set to "1" after each
     * publish.
     */
    protected void startContactSync() {

        // The region is read once per sync from the "string country code" preference, with "0"
        // when the preference is missing.
        isoCountry = PreferenceManager.getDefaultSharedPreferences(context).getString("string country code", "0");


        prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefsEditor.putString("check service start or not", "0");
        prefsEditor.apply();

        Runnable r = new Runnable() {
            @Override
            public void run() {


                try {
                    reloadPhoneBook();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };
        // reloadPhoneBook runs on this named thread, and any exception it throws is caught and
        // printed inside the Runnable.
        Thread t = new Thread(null, r, "Contact_sync_Service");
        t.start();

    }


    /**
     * Splits on commas and keeps the first occurrence of each value in order, then turns the set's
     * "[a, b]" form back into "a,b". For example "1,2,1" becomes "[1, 2]" and then "1,2". An empty
     * string gives "".
     */
    public String deDup(String csvString) {
        Set<String> set = new LinkedHashSet<String>(Arrays.asList(csvString.split(",")));
        return set.toString().replaceAll("(^\\[|\\]$)", "").replace(", ", ",");
    }

    public int fgen() {

        // Seeded with the current time, so calls within the same millisecond return the same
        // value. The result is between 30000 and 69999.
        Random generator = new Random(System.currentTimeMillis());
        return generator.nextInt(40000) + 30000;
    }


    public int gen() {

        // Also seeded with the current time. The result is between 10000 and 29999 and is used as
        // the table-name suffix.
        Random generator = new Random(System.currentTimeMillis());
        return generator.nextInt(20000) + 10000;
    }


    /**
     * Finds a contact by phone number through PhoneLookup and decodes its photo. Returns null when
     * no contact matches, when there is no photo stream, or when the stream cannot be decoded.
     */
    public Bitmap getContactPhoto(String phoneNo) {

            Uri phonUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNo));
            Uri uri = null;
            Bitmap photo = null;
            ContentResolver cr = context.getContentResolver();

            Cursor contactLookupCursor = cr.query(phonUri,
                    new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);

            if (contactLookupCursor.moveToFirst()) {
                // The PhoneLookup _ID is the contact id, so it can be added to the Contacts URI to
                // reach that contact's photo.
                long phoneContactID = contactLookupCursor.getLong(contactLookupCursor.getColumnIndex(ContactsContract.Data._ID));

                uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, phoneContactID);
            }
            try {
                contactLookupCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (uri != null) {

                // Only the first matching contact is used. moveToFirst ignores any other contacts
                // that share the number.
                InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
                if (photoDataStream != null)

                    photo = BitmapFactory.decodeStream(photoDataStream);

            }

            return photo;

    }


    /**
     * Builds a comma-separated list, with a trailing comma, of the starred contacts' numbers.
     * phoneUtil must already be set by loadPhoneBook. Otherwise the parse throws a
     * NullPointerException, the outer catch logs it, and the result is "" or only partly filled.
     */
    public String getFavContact() {
        String phoneNumber = "";

        try {
            Uri baseUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // Filters Phone rows on the starred column, so a starred contact with several numbers
            // adds each of them.
            Cursor c = context.getContentResolver().query(baseUri, null, "starred='1'", null, null);
            if (c.getCount() > 0) {

                Log.v("sync fav.getCount()", c.getCount() + "");
                while (c.moveToNext()) {
                    String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    try {
                        PhoneNumber phPhoneNumber = phoneUtil.parse(number, isoCountry);


                        // Joins country code and national number without a +. Country code 1 and
                        // national number 5551234567 give "15551234567".
                        String contactNumber = phPhoneNumber.getCountryCode() + "" + phPhoneNumber.getNationalNumber();
                        phoneNumber = phoneNumber + contactNumber + ",";

                    } catch (NumberParseException e) {
                        // When parsing fails, only the digits of the stored number are kept.
                        String contactNumber = (number.replaceAll("[^\\d]", ""));
                        phoneNumber = phoneNumber + contactNumber + ",";

                    }
                }
            }
            // Reached only if the query returned a cursor. A null cursor throws earlier, and that
            // exception is logged by the outer catch.
            c.close();
        } catch (Exception e) {
            Log.v(TAG, "contact sync fav" + e.getMessage());
        }

        return phoneNumber;

    }

    public class BackgroundSync extends AsyncTask<Void, Void, Void> {


        /**
         * Catches failures from startContactSync itself. Failures inside the sync thread are
         * handled by the thread's Runnable.
         */
        protected Void syncContacts(Void... param) {
            try {

                startContactSync();

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return syncContacts(params);
        }

    }


}
