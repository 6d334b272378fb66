/*
 * Watches the device contacts and mirrors them into a local SQLite table. When the contacts
 * provider reports a change outside a ten-second window, onChange calls startSync. startSync reads
 * the parsing region and the previous snapshot from GlobalClass, then runs reloadPhoneBook on a
 * new thread. reloadPhoneBook loads contacts and phones with normalized numbers, diffs them
 * against the previous snapshot, and applies removals, additions and updates to the table named in
 * preferences, broadcasting an intent for additions and edits. Finally it stores the new snapshot
 * as JSON through GlobalClass and rebuilds a deduplicated comma-separated number list.
 */
package com.calrevel.mobiledialer.contactsync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.contactsync.pojo.PhoneBookDiff;
import com.calrevel.mobiledialer.contactsync.pojo.PhoneBookRecord;
import com.calrevel.mobiledialer.contactsync.pojo.PhonePojo;
import com.calrevel.mobiledialer.contactsync.pojo.UpdatedPhone;
import com.calrevel.mobiledialer.contactsync.pojo.UpdatedRecord;
import com.calrevel.mobiledialer.db.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onChange and the reading of preferences in startSync run on the caller's thread; loading,
 * diffing and every database write run on the thread that startSync creates.
 */
public class ContactsChangeObserver extends ContentObserver {
    private static final String TAG = ContactsChangeObserver.class.getName();
    /**
     * Held only while loadPhoneBook queries the provider; the diff and the table writes that
     * follow run outside this lock.
     */
    private final Object contactsSync = new Object();
    /**
     * Rebuilt on each sync as the digits of every stored phone, comma-separated and deduplicated.
     */
    String currentNumbers = "";
    String placeholder = "";
    /**
     * Wall-clock milliseconds compared in onChange; a change is acted on only when more than
     * minSyncIntervalMillis has passed since lastSyncMillis.
     */
    long lastChangeMillis = 0;
    long lastSyncMillis = 0;
    long minSyncIntervalMillis = 10000;
    SharedPreferences.Editor editor;
    /**
     * Re-read from preferences, falling back to "allcontact", each time a non-empty diff is
     * applied.
     */
    String dynamicTableName;

    private PhoneNumberUtil phoneUtil;
    private boolean isSynced = false;
    private long lastContactsChanged = 0;
    /**
     * Baseline for the next diff; null means there is nothing to compare against, so that sync
     * writes no rows and only stores a snapshot.
     */
    private PhoneBookRecord[] currentPhoneBook;
    /**
     * Maps a contact id string to the fav value read from rows that are about to be deleted, so
     * the inserts later in the same pass can restore it.
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * Default region for libphonenumber when a number has no leading plus; set by startSync from
     * preferences.
     */
    private String isoCountry;

    Context context;

    public ContactsChangeObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
        this.map = new HashMap<>();
    }

    /**
     * Compares old snapshot a with new snapshot b by contact id: ids only in b are added, ids only
     * in a are removed. For ids in both, the contact is reported as removed and re-added when a
     * holds the id more than once, or once while the new record has more than one phone. Example:
     * old #7 with one phone and new #7 with two phones gives removed #7 and added #7, not an
     * update. Otherwise the pair is an update only when isRecordsEquals fails. Every lookup is a
     * linear scan, so the cost grows with the product of both sizes.
     */
    private PhoneBookDiff diffPhoneBook(PhoneBookRecord[] a, PhoneBookRecord[] b) {
        System.out.println("diffPhoneBook");
        PhoneBookDiff diff = new PhoneBookDiff();

        for (PhoneBookRecord br : b) {
            PhoneBookRecord ar = findRecord(a, br.getContactId());
            if (ar != null) {
                // q is the first record in b with this id, so it is br itself unless b repeats the
                // id.
                PhoneBookRecord q = findRecord(b, br.getContactId());
                int count = findRecordCount(a, br.getContactId());
                if ((count == 1 && q.getPhones().size() > 1) || count > 1) {
                    diff.getRemovedContacts().add(ar);
                    diff.getAddedContacts().add(q);
                } else if (!isRecordsEquals(ar, br)) {
                    diff.getUpdatedContacts().add(new UpdatedRecord(ar, br));
                }
            } else {
                diff.getAddedContacts().add(br);
            }
        }
        for (PhoneBookRecord ar : a) {
            PhoneBookRecord br = findRecord(b, ar.getContactId());
            if (br == null) {
                diff.getRemovedContacts().add(ar);
            }

        }
        System.out.println("phonebook diff status : " + diff.isEmpty());
        return diff;
    }

    /**
     * Linear scan returning the first record with the id, or null when none matches.
     */
    private PhoneBookRecord findRecord(PhoneBookRecord[] pbr, long id) {
        for (PhoneBookRecord r : pbr) {
            if (r.getContactId() == id) {
                return r;
            }
        }
        return null;
    }

    private int findRecordCount(PhoneBookRecord[] pbr, long id) {
        int count = 0;
        for (PhoneBookRecord r : pbr) {
            if (r.getContactId() == id) {
                count++;
            }
        }
        return count;
    }

    /**
     * Names must match exactly, and every phone of a must have a phone in b with the same id and
     * number. Phones present only in b are not checked, so they alone do not make the records
     * differ.
     */
    private boolean isRecordsEquals(PhoneBookRecord a, PhoneBookRecord b) {
        if (!a.getFirstName().equals(b.getFirstName())) return false;
        if (!a.getLastName().equals(b.getLastName())) return false;
        for (PhonePojo aphone : a.getPhones()) {
            boolean found = false;
            for (PhonePojo bphone : b.getPhones()) {
                System.out.println("bphone.getNumber() " + bphone.getNumber());
                System.out.println("aphone.getNumber() " + aphone.getNumber());
                if (bphone.getId() == aphone.getId()) {
                    System.out.println("phone Id is same : " + bphone.getId() + " => " + aphone.getId());
                    if (!bphone.getNumber().equals(aphone.getNumber())) return false;
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    }

    /**
     * Builds a snapshot with two provider queries: contacts that have a phone number, then all
     * phone rows attached to those contacts by CONTACT_ID. The display name is split at the first
     * space, so "Ana Maria Lopez" gives first "Ana" and last "Maria Lopez", and "Cher" gives first
     * "Cher" and last "". Contacts with a null display name are left out, together with their
     * phones. The result is ordered by contact _ID descending, and an empty array is returned when
     * the resolver or either cursor is null.
     */
    private PhoneBookRecord[] loadPhoneBook() {
        synchronized (contactsSync) {
            Log.d(TAG, "Loading phone book");

            long t = SystemClock.uptimeMillis();
            HashMap<Long, PhoneBookRecord> recordsById = new HashMap<>();
            ArrayList<PhoneBookRecord> records = new ArrayList<>();


            ContentResolver cr = context.getContentResolver();

            if (cr == null) return new PhoneBookRecord[0];


            Cursor cursorRecords = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                    ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0", null,
                    ContactsContract.Contacts._ID + " desc");
            if (cursorRecords == null) return new PhoneBookRecord[0];
            int idColRecords = cursorRecords.getColumnIndex(ContactsContract.Contacts._ID);
            int nameColRecords = cursorRecords.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            while (cursorRecords.moveToNext()) {
                long id = cursorRecords.getLong(idColRecords);
                String name = cursorRecords.getString(nameColRecords);
                if (name != null) {
                    String[] names = name.split(" ", 2);

                    PhoneBookRecord pbr = new PhoneBookRecord();
                    pbr.setContactId(id);
                    if(names.length == 2) {
                        pbr.setFirstName(names[0]);
                        pbr.setLastName(names[1]);
                    } else {
                        pbr.setFirstName(name);
                        pbr.setLastName("");
                    }
                    records.add(pbr);
                    recordsById.put(id, pbr);
                }
            }
            cursorRecords.close();
            Cursor cursorPhone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}
                    , null,
                    null, ContactsContract.CommonDataKinds.Phone._ID + " desc");
            if(cursorPhone == null) return new PhoneBookRecord[0];

            int contactIdCol = cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            int phoneIdCol = cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            int numberCol = cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            Log.d(TAG, "Phone book phase 1 in " + (SystemClock.uptimeMillis() - t) + " ms");

            // Created lazily here and reused by getFavContact, which relies on a load having run
            // first.
            if(phoneUtil == null){
                phoneUtil = PhoneNumberUtil.getInstance();
            }
            Log.d(TAG, "Phone book phase 2 in " + (SystemClock.uptimeMillis() - t) + " ms");

            while (cursorPhone.moveToNext()) {
                long contactId = cursorPhone.getLong(contactIdCol);
                PhoneBookRecord pbr = recordsById.get(contactId);
                // Skips phone rows whose contact was filtered out in the first query.
                if (pbr == null) continue;

                long id = cursorPhone.getLong(phoneIdCol);
                String number = cursorPhone.getString(numberCol);
                try {
                    // When isoCountry is not a region libphonenumber knows, numbers without a
                    // leading plus fail to parse and take the digits-only path below.
                    Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, isoCountry);

                    final boolean isValid=phoneUtil.isValidNumber(phoneNumber);
                    final PhoneNumberUtil.PhoneNumberType numberType = phoneUtil
                            .getNumberType(phoneNumber);

                    // Only valid mobile numbers are normalized to E.164
                    if(isValid)
                    {

                        // Valid numbers of other types, such as plain fixed lines, keep the raw
                        // provider string, including spaces and dashes.
                        if (PhoneNumberUtil.PhoneNumberType.MOBILE == numberType
                                || PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE == numberType) {
                            number = phoneUtil.format(phoneNumber,
                                    PhoneNumberUtil.PhoneNumberFormat.E164);

                        }
                    }
                }catch (NumberParseException e) {
                    // Keeps digits only, so "(020) 7946-0000" becomes "02079460000"; a leading
                    // plus is dropped too.
                    number = number.replaceAll("[^\\d]", "");
                }
                // Phones are appended in descending phone _ID order, so getPhones().get(0) is the
                // contact's highest phone id.
                pbr.getPhones().add(new PhonePojo(number, id));
            }
            cursorPhone.close();


            Log.d(TAG, "Phone book loaded in " + (SystemClock.uptimeMillis() - t) + " ms");

            return records.toArray(new PhoneBookRecord[records.size()]);
        }
    }

    /**
     * Runs on the sync thread. It loads a fresh snapshot and diffs it against the baseline.
     * Deleted contacts lose their rows, added contacts get one row per phone, and updated contacts
     * have all their rows rewritten with a single name and number. It then serializes the snapshot
     * for GlobalClass and rebuilds currentNumbers.
     */
    private void reloadPhoneBook() {

        DatabaseHelper db = new DatabaseHelper(context);
        GlobalClass.getInstance();

        isSynced = true;

        PhoneBookRecord[] phoneBook = loadPhoneBook();
        PhoneBookDiff difference = null;
        if (currentPhoneBook != null) {
            Log.d(TAG, "currentPhoneBook length  " + currentPhoneBook.length);
            difference = diffPhoneBook(currentPhoneBook, phoneBook);
            System.out.println("Not Null Difference :: " + difference + "Current Phone book::" + currentPhoneBook.length + " New Book:" + phoneBook.length);

        } else {
            difference = null;
        }
        // Replaced before the table is touched; the JSON block below serializes this new snapshot,
        // and startSync reads the baseline back from GlobalClass on the next change.
        currentPhoneBook = phoneBook;



        if (difference != null && !difference.isEmpty()) {
            dynamicTableName = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("dynamic table name", "allcontact");
            System.out.println("dynamic table" + dynamicTableName);


            // Cleared so that fav values carry over only from removals in this same diff to
            // additions in this same diff.
            map.clear();
            if (difference.getRemovedContacts().size() != 0) {
                for (PhoneBookRecord record : difference.getRemovedContacts()) {
                    Log.d(TAG, "DIFF: Removed: #" + record.getContactId() + " " + record.getFirstName() + " " + record.getLastName());
                    String phoneNo = null, phn_contact2 = null;
                    String name = null;
                    // A removed contact with no phones is skipped, and so is one whose first and
                    // last names are both empty, because name stays null.
                    if (record.getPhones().size() != 0) {
                        phoneNo = record.getPhones().get(0).getNumber();
                        record.getPhones().get(0).getId();

                        if (record.getLastName().length() != 0) {
                            name = record.getFirstName() + " " + record.getLastName();
                        } else if (record.getFirstName().length() != 0 && record.getLastName().length() == 0) {
                            name = record.getFirstName();
                        }
                        phn_contact2 = String.valueOf(record.getContactId());

                        if (name != null && phoneNo != null) {
                            if (name.length() == 0 || phoneNo.length() == 0) {
                                continue;
                            }
                            name = name.replace("'", "''");

                            // Remember the favourite flag so a re-added contact keeps it
                            Cursor cardcheck1 = db.fetchcalllog("select fav from '"
                                    + dynamicTableName + "' where contact_id='" + phn_contact2 + "'");

                            if (cardcheck1 != null && cardcheck1.getCount() > 0) {
                                while (cardcheck1.moveToNext()) {
                                    String fav = cardcheck1.getString(0);
                                    map.put(phn_contact2, fav);
                                }
                            }
                            if (cardcheck1 != null) {
                                cardcheck1.close();
                            }

                            // Deletes by contact_id, so every row for the contact goes, not only
                            // the one for its first phone.
                            db.updatedata("DELETE from '" + dynamicTableName + "' where contact_id='" + phn_contact2 + "'");

                        }
                    }

                }
            }
            // Inserts one row per phone. The fav value comes from map when this contact was
            // deleted earlier in the pass (the remove-and-re-add case from diffPhoneBook), and is
            // '0' otherwise. The photo is looked up by number and stored as Base64 PNG, or as an
            // empty string when there is none.
            if (difference.getAddedContacts().size() != 0) {
                for (PhoneBookRecord record : difference.getAddedContacts()) {
                    Log.d(TAG, "DIFF: Added: #" + record.getContactId() + " " + record.getFirstName() + " " + record.getLastName());
                    if (record.getPhones().size() != 0) {
                        String phoneNo = null, phn_contact = null;
                        String name = null;


                        phn_contact = String.valueOf(record.getContactId());
                        for (int x = 0; x < record.getPhones().size(); x++) {
                            System.out.println("ContactsChangeObserver phoneNo : for loop ");
                            phoneNo = record.getPhones().get(x).getNumber();

                            long phoneidphone = record.getPhones().get(x).getId();

                            if (record.getLastName().length() != 0) {
                                name = record.getFirstName() + " " + record.getLastName();
                            } else if (record.getFirstName().length() != 0 && record.getLastName().length() == 0) {
                                name = record.getFirstName();
                            }

                            System.out.println("Contact ChangeObserver phoneNo : " + phoneNo);
                            System.out.println("Contact ChangeObserver phoneidphoneid : " + phoneidphone);
                            System.out.println("Contact ChangeObserver phone name : " + name);

                            if (name != null && phoneNo != null) {

                                if (name.length() == 0 || phoneNo.length() == 0) {
                                    continue;
                                }

                                name = name.replace("'", "''").trim();
                                if (!map.containsKey(phn_contact)) {
                                    db.updatedata("INSERT INTO '" + dynamicTableName + "' (contact_name,contact_num,fav,contact_id,contactImage)values('"
                                            + name + "','" + quoteLiteral(phoneNo) + "','0','" + phn_contact + "','" + BitMapToString(getContactPhoto(phoneNo)) + "')");
                                } else {
                                    db.updatedata("INSERT INTO '" + dynamicTableName + "' (contact_name,contact_num,fav,contact_id,contactImage)values('"
                                            + name + "','" + quoteLiteral(phoneNo) + "','" + map.get(phn_contact) + "' ,'" + phn_contact + "','" + BitMapToString(getContactPhoto(phoneNo)) + "')");
                                }
                            }
                        }
                        // Sent once per added contact that has phones, even when every insert for
                        // it was skipped.
                        Intent intent = new Intent();
                        intent.setAction("com.calrevel.mobiledialer.contact.sync");
                        intent.putExtra("status", "Add");
                        intent.putExtra("contactId", phn_contact);
                        context.sendBroadcast(intent);
                    }

                }

            }
            // Starts from the old name and the old first phone. The name is replaced if it
            // changed, newNum becomes the last added phone, and each updated phone then overrides
            // it. Example: old first phone "111", added "222" and "333", updated "444" to "555"
            // gives newNum "555". The UPDATE matches on contact_id, so every row of the contact
            // gets that one number.
            if (difference.getUpdatedContacts().size() != 0) {
                String id = "";
                for (UpdatedRecord record : difference.getUpdatedContacts()) {
                    Log.d(TAG, "DIFF: Updated: #" + record.getOldRecord().getContactId() + " " + record.getOldRecord().getFirstName() + " " + record.getOldRecord().getLastName());
                    if (record.getOldRecord().getPhones().size() != 0) {
                        String contactId = String.valueOf(record.getOldRecord().getContactId());
                        String nameg = (record.getOldRecord().getFirstName() + " " + record.getOldRecord().getLastName());
                        String newNum = record.getOldRecord().getPhones().get(0).getNumber();
                        if (record.isChangedName()) {
                            Log.d(TAG, "DIFF: New name: " + record.getNewRecord().getFirstName() + " " + record.getNewRecord().getLastName());
                            nameg = (record.getNewRecord().getFirstName() + " " + record.getNewRecord().getLastName());
                        }
                        for (PhonePojo phone : record.getRemovedPhones()) {
                            Log.d(TAG, "DIFF: Phone remove: #" + phone.getId() + " " + phone.getNumber());
                        }
                        int added = 0;
                        for (PhonePojo phone : record.getAddedPhones()) {
                            // last is the number of added phones; the check below fires on the
                            // final iteration, so the last added phone wins.
                            int last = record.getAddedPhones().size();
                            Log.d(TAG, "DIFF: Phone added: #" + phone.getId() + " " + phone.getNumber());
                            if (added == last - 1) {
                                Log.d(TAG, "DIFF: Phone last added: #" + phone.getId() + " " + phone.getNumber());
                                newNum = phone.getNumber();
                            }
                            added++;
                        }
                        for (UpdatedPhone phone : record.getUpdatedPhones()) {
                            Log.d(TAG, "DIFF: Phone update: #" + phone.getPhoneId() + " " + phone.getOldPhone() + " -> " + phone.getNewPhone());
                            newNum = phone.getNewPhone();
                        }

                        if (nameg != null && newNum != null) {
                            if (nameg.length() == 0 || newNum.length() == 0) {
                                continue;
                            }
                            // Trimming after the join drops the trailing space left by an empty
                            // last name, so "Cher " becomes "Cher".
                            nameg = nameg.replace("'", "''");
                            nameg = nameg.trim();
                            db.updatedata("UPDATE '" + dynamicTableName + "'  SET contact_name='" + nameg + "',contact_num='" + quoteLiteral(newNum) + "',contactImage='" + BitMapToString(getContactPhoto(newNum)) + "' where contact_id='" + contactId + "'");
                            id = contactId;
                        }
                    }
                }
                // A single Edit broadcast follows all updates and carries the id of the last
                // contact actually written, or "" when each was skipped.
                Intent intent = new Intent();
                intent.setAction("com.calrevel.mobiledialer.contact.sync");
                intent.putExtra("status", "Edit");
                intent.putExtra("contactId", id);
                context.sendBroadcast(intent);

            }
        }

        // isSynced was set true at the start of this method, so this block runs on every call; it
        // is skipped only when the snapshot is empty.
        if (isSynced) {
            if (currentPhoneBook.length != 0) {
                currentNumbers = "";
                try {
                    JSONObject contentObj = new JSONObject();
                    JSONArray recordArray = new JSONArray();

                    for (int i = 0; i < currentPhoneBook.length; i++) {
                        String no = "";
                        if (currentPhoneBook[i].getPhones().size() != 0) {

                            for (int ii = 0; ii < currentPhoneBook[i].getPhones().size(); ii++) {
                                no = currentPhoneBook[i].getPhones().get(ii).getNumber();
                                String nameg = (currentPhoneBook[i].getFirstName() + " " + currentPhoneBook[i].getLastName());
                                long phoneidphone = currentPhoneBook[i].getPhones().get(ii).getId();

                                // Added to the JSON before the digit check below, so phones whose
                                // numbers have no digits still appear in the stored record.
                                JSONObject phoneRecord = new JSONObject();
                                phoneRecord.put("ContactId", currentPhoneBook[i].getContactId());
                                phoneRecord.put("ContactFirstName", currentPhoneBook[i].getFirstName());
                                phoneRecord.put("ContactLastName", currentPhoneBook[i].getLastName());
                                phoneRecord.put("PhoneId", phoneidphone);
                                phoneRecord.put("PhoneNo", no);

                                recordArray.put(phoneRecord);

                                String temp = null;

                                // Strips the plus and any separators, so an E.164 "+14155550100"
                                // is listed as "14155550100".
                                no = no.replaceAll("\\D", "");
                                if (no.equals("")) {
                                    continue;
                                }
                                // Fills an empty display string with "Unknown"; nameg is not
                                // written anywhere after this.
                                if (nameg.equals("")) nameg = "Unknown";

                                nameg = nameg.trim();


                                if (no == "") {
                                    continue;
                                }

                                temp = no;
                                currentNumbers = currentNumbers + temp + ",";
                            }
                        }
                    }

                    contentObj.put("currentPhoneRecord", recordArray);
                    // This string is what startSync reads back through getCurrentRecord as the
                    // baseline for the next diff.
                    GlobalClass.getInstance().setCurrentRecord(context, contentObj.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Removes the trailing comma that the loop leaves after the last number.
                if (currentNumbers.charAt(currentNumbers.length() - 1) == ',')
                    currentNumbers = currentNumbers.substring(0, currentNumbers.length() - 1);
                System.out.println("contact_sync total numbers" + currentNumbers);
                currentNumbers = deDup(currentNumbers);

                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(context);

                // Records "1" under this key after each sync whose snapshot is not empty.
                editor = prefs.edit();
                editor.putString("check service start or not", "1");
                editor.commit();
                editor.apply();

            }

            isSynced = false;
        }


    }

    /**
     * Doubles single quotes so the value can sit inside a SQL string literal: "O'Neil" becomes
     * "O''Neil".
     */
    private static String quoteLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Encodes a bitmap as Base64 PNG text for the contactImage column. PNG is lossless, so the
     * quality argument has no effect. Base64.DEFAULT wraps lines in the output, and a null bitmap
     * yields "".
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
     * Reads isoCountry and the stored baseline on the calling thread, then starts a new named
     * thread for each call. Any exception from reloadPhoneBook is caught and printed there, so a
     * failed sync does not terminate the app process.
     */
    protected void startSync() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        isoCountry = prefs.getString("string country code", "0");
        currentPhoneBook = GlobalClass.getInstance().getCurrentRecord(context);

        Runnable syncTask = new Runnable() {
            @Override
            public void run() {
                try {
                    reloadPhoneBook();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Thread tt = new Thread(null, syncTask, "Contact_sync_Service");
        tt.start();
    }

    /**
     * Keeps the first occurrence of each entry in order: "123,456,123" becomes "123,456". The
     * set's toString gives "[123, 456]", so the brackets are stripped and ", " is turned back into
     * ",".
     */
    public String deDup(String input) {
        LinkedHashSet<String> set = new LinkedHashSet<String>(Arrays.asList(input.split(",")));
        return set.toString().replaceAll("(^\\[|\\]$)", "").replace(", ", ",");

    }

    /**
     * Returns a value from 30000 to 69999. Seeding from the current milliseconds makes two calls
     * in the same millisecond return the same value.
     */
    public int fgen() {
        Random rand = new Random(System.currentTimeMillis());
        return rand.nextInt(40000) + 30000;

    }

    /**
     * Returns a value from 10000 to 29999, seeded the same way as fgen.
     */
    public int gen() {
        Random rand = new Random(System.currentTimeMillis());
        return rand.nextInt(20000) + 10000;
    }

    /**
     * Resolves the number to a contact through PhoneLookup, taking the first match, and decodes
     * that contact's photo stream. The match may be any contact that shares the number. Returns
     * null when nothing matches or the contact has no photo.
     */
    public Bitmap getContactPhoto(String contNumber) {
        Bitmap bitmap = null;
        Uri contactUri = null;
        final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contNumber));
        ContentResolver cr = context.getContentResolver();

        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor.moveToFirst()) {
            long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        }
        try {
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (contactUri != null) {
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
            if (input != null) {

                bitmap = BitmapFactory.decodeStream(input);
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Collects starred phone numbers as the country code followed by the national number, e.g.
     * code 44 and national 7700900123 give "447700900123". Because the national number is a long,
     * any leading zero it had is lost. Numbers that fail to parse fall back to their digits. Each
     * entry ends with a comma, and the outer catch returns whatever was collected when any step
     * throws, including a null phoneUtil before the first load.
     */
    public String getFavContact() {
        String fav_numbers = "";
        try {

            Uri fav_uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            Cursor fav = context.getContentResolver().query(fav_uri, null, ContactsContract.CommonDataKinds.Phone.STARRED + "='1'", null, null);

            Log.v("sync fav.getCount()", "" + fav.getCount());
            System.out.println("sync fav.getCount()" + fav.getCount());
            if (fav.getCount() > 0) {
                Log.v("sync fav.getCount()", "" + fav.getCount());
                fav_numbers = "";

                while (fav.moveToNext()) {
                    String no = "";
                    String temp = "";
                    String phn_number3 = fav.getString(fav.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    try {

                        Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phn_number3, isoCountry);
                        temp = "" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber();
                    } catch (NumberParseException e) {
                        no = phn_number3;

                        temp = no.replaceAll("[^\\d]", "");
                    }

                    fav_numbers = fav_numbers + temp + ",";

                }
                fav.close();
            } else {
                fav_numbers = "";
            }
        } catch (Exception e) {
            Log.v(TAG, "contact sync fav" + e.getMessage());
        }
        return fav_numbers;
    }

    /**
     * Delegates to the two-argument form, which ignores the URI.
     */
    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);

    }

    /**
     * lastSyncMillis starts at 0, so the first change always syncs. With a sync at time t, a
     * change at t+4000 is dropped and one at t+12000 syncs again. Dropped changes schedule nothing
     * later; their edits are picked up at the next sync that runs, because the diff compares whole
     * snapshots.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        try {
            lastChangeMillis = System.currentTimeMillis();
            // Skip changes that arrive within the minimum sync interval
            if (lastChangeMillis - lastSyncMillis > minSyncIntervalMillis) {
                System.out.println("Contact Pre Sync Call ==>> ::");
                startSync();
                lastSyncMillis = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
