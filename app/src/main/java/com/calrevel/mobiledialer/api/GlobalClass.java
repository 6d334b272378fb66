/*
 * Acts as an app-wide helper and cache for the dialer, holding process-wide state in static fields
 * that every screen can reach through the lazily created singleton. Lists such as currencies,
 * countries, top-ups, contacts and favourites are written as JSON into the default
 * SharedPreferences by set methods. The matching get methods parse that JSON back and also keep
 * the result in a static field. Single status flags (call ended, balance call, plan list, call
 * info, history, number history) each live in one row of their own content provider, written by an
 * insert-or-update helper and read back as the status column of the first row. The rest are
 * stand-alone helpers for contact lookup, formatting, hashing, window tweaks, connectivity checks
 * and a blocking form POST.
 */
package com.calrevel.mobiledialer.api;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.contactsync.pojo.PhoneBookRecord;
import com.calrevel.mobiledialer.contactsync.pojo.PhonePojo;
import com.calrevel.mobiledialer.db.BalanceProvider;
import com.calrevel.mobiledialer.db.CallInfoFlag;
import com.calrevel.mobiledialer.db.ContactsProvider;
import com.calrevel.mobiledialer.db.DidHistoryStatusProvider;
import com.calrevel.mobiledialer.db.HistoryStatusProvider;
import com.calrevel.mobiledialer.db.OngoingCallFlag;
import com.calrevel.mobiledialer.db.PlanListProvider;
import com.calrevel.mobiledialer.models.ContactInfo;
import com.calrevel.mobiledialer.models.CountryList;
import com.calrevel.mobiledialer.models.CurrencyList;
import com.calrevel.mobiledialer.models.TopupModel;
import com.calrevel.mobiledialer.ui.view.java.model.Boast;
import com.calrevel.mobiledialer.ui.view.java.model.CurrencySymbol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is static, so all instances and every caller share the same state; getInstance only
 * saves callers from constructing an object, and the static lists double as the last successfully
 * parsed copy of what is stored in preferences.
 */
public class GlobalClass {

    /**
     * Created on the first getInstance call and reused afterwards; it holds no per-instance data
     * because all fields are static.
     */
    public static GlobalClass instance;
    public static int accountStatusCode;
    public static boolean isFocusable, Temp_value;
    /**
     * Result of the last successful getCurrentRecord parse; returned unchanged when a later parse
     * fails.
     */
    public static PhoneBookRecord[] currentRecord;
    public static SipCallSession[] callInfo;

    /**
     * Cached strings: rechargeAmount and stripe_Amount are refreshed from preferences each time
     * their getters run, and accountStatus is only held in memory.
     */
    public static String accountStatus, rechargeAmount, stripe_Amount, currencyChange, langChange;
    /**
     * Name of a separate preferences file, used only by setProfileUpdate and getProfileUpdate, so
     * the profile flag is kept apart from the default preferences used by the list helpers.
     */
    private static final String CALL_STATE_PREF_NAME = "Call state Preference";
    public static List<ContactInfo> contacts;
    public static List<TopupModel> topupModelList;
    /**
     * Starts as an empty list, so getFavContactList returns an empty list rather than null when no
     * favourites were ever stored or the stored JSON can't be read.
     */
    public static List<String> favContactGetSets = new ArrayList<String>();
    public static List<CountryList>Country;
    public static List<CurrencyList>Currency;
    public static Boolean contact_flag;
    public static boolean isCardSaved, isOnline;
    public static List<CurrencySymbol>Currency_Symbol;

    /**
     * Creates the shared instance on the first call and returns the same object on every later
     * call.
     */
    public static GlobalClass getInstance() {
        if (instance == null) {
            instance = new GlobalClass();
        }
        return instance;
    }
    /**
     * Reads the JSON array stored under currency_records by setCurrencyList, turns it into a
     * mutable list and caches it in the static Currency field. If the JSON can't be parsed, the
     * exception is only printed and the previously cached list is returned, which is null if no
     * parse has ever succeeded.
     */
    public ArrayList<CurrencyList> getCurrencyRecord(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String record_str = preference.getString("currency_records", "");
            Gson gson = new Gson();
            ArrayList<CurrencyList> record_list = new ArrayList<CurrencyList>();
            // When no value is stored, the default empty string yields no array, so the
            // Arrays.asList call below throws and control falls to the catch block.
            CurrencyList[] lookup_search_array_from_gson = gson.fromJson(record_str, CurrencyList[].class);
            Currency = Arrays.asList(lookup_search_array_from_gson);
            // Arrays.asList gives a fixed-size view, so copying it into an ArrayList lets callers
            // add or remove entries.
            Currency = new ArrayList(Currency);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the shared static list itself, so changes a caller makes to it are seen by every
        // other caller until the next successful read.
        return (ArrayList) Currency;
    }

    /**
     * Serialises the whole list with Gson under currency_records; commit writes synchronously, so
     * a getCurrencyRecord call made right after sees the new value.
     */
    public void setCurrencyList(Context context, ArrayList currency_list) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edt = preference.edit();
        Gson gson = new Gson();
        String json = gson.toJson(currency_list);
        edt.putString("currency_records", json);
        edt.commit();
    }
    /**
     * Same read-parse-cache flow as getCurrencyRecord, but for the currency_symbol key and the
     * Currency_Symbol cache; on failure the last cached list or null is returned.
     */
    public ArrayList<CurrencySymbol> get_currency_symbol(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String record_str = preference.getString("currency_symbol", "");
            Gson gson = new Gson();
            ArrayList<CurrencySymbol> record_list = new ArrayList<CurrencySymbol>();
            CurrencySymbol[] lookup_search_array_from_gson = gson.fromJson(record_str, CurrencySymbol[].class);
            Currency_Symbol = Arrays.asList(lookup_search_array_from_gson);
            Currency_Symbol = new ArrayList(Currency_Symbol);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (ArrayList) Currency_Symbol;
    }

    /**
     * Stores the list as JSON under currency_symbol for get_currency_symbol to read back.
     */
    public void set_currency_symbol(Context context, ArrayList currency_list) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edt = preference.edit();
        Gson gson = new Gson();
        String json = gson.toJson(currency_list);
        edt.putString("currency_symbol", json);
        edt.commit();
    }
    /**
     * Parses the top-up JSON saved by setTopupList into topupModelList. When setTopupList has
     * cleared the key, the parse fails and the previously cached list is returned instead of an
     * empty one.
     */
    public ArrayList<TopupModel> getTopupList(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String topup_list = preference.getString("topup_records", "");
            Gson gson = new Gson();
            ArrayList<TopupModel> topup_array = new ArrayList<TopupModel>();
            TopupModel[] lookup_search_array_from_gson = gson.fromJson(topup_list, TopupModel[].class);
            System.out.println("topup_records 1 :: " + topup_list);
            topupModelList = Arrays.asList(lookup_search_array_from_gson);
            topupModelList = new ArrayList(topupModelList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (ArrayList) topupModelList;
    }

    /**
     * A non-empty list is stored as JSON; a null or empty list puts null, which removes the
     * topup_records key.
     */
    public void setTopupList(Context context, ArrayList topup_list) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edt = preference.edit();
        if (topup_list != null) {
            if(topup_list.size()!=0){
                Gson gson = new Gson();
                String json = gson.toJson(topup_list);
                edt.putString("topup_records", json);
                System.out.println("topup_records :: " + json);
            }else {
                edt.putString("topup_records",null);
            }
        }else {
            edt.putString("topup_records",null);
        }
        edt.commit();
    }
    /**
     * Parses the JSON written by setCountryList under country_records into the static Country
     * cache, returning the old cache or null when parsing fails.
     */
    public ArrayList<CountryList> getCountryRecord(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String call_rates = preference.getString("country_records", "");
            Gson gson = new Gson();
            ArrayList<CountryList> lookup_search_array = new ArrayList<CountryList>();
            CountryList[] lookup_search_array_from_gson = gson.fromJson(call_rates, CountryList[].class);
            System.out.println("setCountryRecords :: " + call_rates);
            Country = Arrays.asList(lookup_search_array_from_gson);
            Country = new ArrayList(Country);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (ArrayList) Country;
    }


    /**
     * Looks up a display name for the number through the contacts phone-lookup filter and returns
     * the first match's name, or an empty string when nothing matches or the query returns no
     * cursor.
     */
    public String getContactName(String phNumber, Context context) {
        // Uri.encode makes characters such as + or # safe inside the path segment that the filter
        // URI matches on.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phNumber));
        String[] projection = new String[] { ContactsContract.Contacts.DISPLAY_NAME };
        String contactName = "";
        Cursor cursor = context.getContentResolver().query(uri, projection,
                null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }

        return contactName;
    }

    // Returns the contact name for the number, or the number itself if no contact matches
    public String getNameFromNumberInCall2(String phNumber, Context context) {
        // A failed query is caught and printed, so the caller still gets the unchanged number
        // back.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phNumber));
        String[] projection = new String[] { ContactsContract.Contacts.DISPLAY_NAME };
        try {
            Cursor cursor = context.getContentResolver().query(uri, projection,
                    null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    phNumber = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return phNumber;
    }

    /**
     * Shows the message for the long toast duration through the app's Boast wrapper instead of a
     * plain Toast.
     */
    public void displayMessage(Context context,String msg) {
        int duration = Toast.LENGTH_LONG;
        Boast.makeText(context, msg, duration).show();
    }

    public  String  calculateRechargeTax(float selected_amt) {
        String final_str = null;

        return  final_str ;
    }

    /**
     * Saves the amount under current_recharge_amount in the default preferences; getRechargeAmount
     * reads the same key.
     */
    public void setRechargeAmount(Context context, String strtx) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edt = preference.edit();
        edt.putString("current_recharge_amount", strtx);
        System.out.println("current_recharge_record :: " + strtx);
        edt.commit();
    }

    /**
     * Saves the card-payment amount under its own key, current_stripe_recharge_amount, so it never
     * overwrites the value kept by setRechargeAmount.
     */
    public void set_strip_Amount(Context context, String strtx) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edt = preference.edit();

        edt.putString("current_stripe_recharge_amount", strtx);
        System.out.println("current_stripe_recharge_record :: " + strtx);
        edt.commit();
    }
    /**
     * Temp_value lives only in memory, so it goes back to false when the process restarts.
     */
    public boolean get_temp_value() {
           return Temp_value;
    }
    public void set_temp_value(boolean temp_value) {
        Temp_value = temp_value;

    }

    /**
     * Returns an empty string when no amount was saved, and also copies the value into the static
     * rechargeAmount field.
     */
    public String getRechargeAmount(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        rechargeAmount = preference.getString("current_recharge_amount", "");

        return rechargeAmount;
    }
    /**
     * Reads the value saved by set_strip_Amount, or an empty string if none, and caches it in
     * stripe_Amount.
     */
    public String get_stripe_Amount(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        stripe_Amount = preference.getString("current_stripe_recharge_amount", "");

        return stripe_Amount;
    }
    /**
     * Parses the contact_list JSON saved by setContactInfoList into the static contacts list; a
     * failed parse leaves the previous list, or null, as the result.
     */
    public ArrayList<ContactInfo> getContactInfoList(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String list_contact = preference.getString("contact_list", "");
            Gson gson = new Gson();
            ArrayList<ContactInfo> lookup_search_array_from_gson = new ArrayList<ContactInfo>();
            ContactInfo[] array_group = gson.fromJson(list_contact, ContactInfo[].class);
            contacts = Arrays.asList(array_group);
            contacts = new ArrayList(contacts);
        }catch (Exception e){
            e.printStackTrace();
        }
        return (ArrayList)contacts;
    }

    /**
     * Serialises the list with Gson under contact_list, replacing whatever was stored there
     * before.
     */
    public void setContactInfoList(Context context, ArrayList lookup_search_array_list){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(lookup_search_array_list);
        prefsEditor.putString("contact_list", json);
        prefsEditor.commit();
    }

    /**
     * Unlike getContactName, this queries phone rows so that both the display name and the stored
     * number are returned.
     */
    public ArrayList<HashMap<String,String>> getNameFromNumber(String phNumber, Context context){
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                Uri.encode(phNumber));
        ArrayList<HashMap<String,String>> contact = new ArrayList<>();
        HashMap<String,String> user = new HashMap<>();
        String[] projection = new String[] { ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER };
        // Default name shown when no contact matches, taken from the no_match_found string
        // resource.
        String contactName = context.getResources().getString(R.string.no_match_found);
        String contactNumber = "";
        try {
            Cursor cursor = context.getContentResolver().query(uri, projection,
                    null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is used; further matches for the same number are
                    // ignored.
                    user = new HashMap<>();
                    contactName = cursor.getString(0);
                    contactNumber = cursor.getString(1);
                    user.put("name", contactName);
                    user.put("number",contactNumber);
                    contact.add(user);
                } else {
                    user.put("name", contactName);
                    user.put("number", "");
                    contact.add(user);
                }
                cursor.close();
            }else {
                user.put("name", contactName);
                user.put("number", "");
                contact.add(user);
            }
        }catch (Exception e){
            user.put("name", contactName);
            user.put("number",contactNumber);
            contact.add(user);
            e.printStackTrace();
        }

        // In every path that completes, the list holds one map with the keys name and number.
        return  contact;
    }

    /**
     * A null or empty list removes the stored favourites.
     */
    public void setFavContactList(Context context, ArrayList lookup_search_array_list) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        Gson gson = new Gson();
        if (lookup_search_array_list != null) {
            if(lookup_search_array_list.size()!=0){
                // The list is written as a raw ArrayList; getFavContactList reads it back as a
                // String array, so each element must serialise as a JSON string for the read to
                // succeed.
                String json = gson.toJson(lookup_search_array_list,
                        new TypeToken<ArrayList>() {
                        }.getType());
                prefsEditor.putString("fav_contacts", json);
             } else {
                prefsEditor.remove("fav_contacts");
             }
        } else {
            prefsEditor.remove("fav_contacts");
        }
        prefsEditor.commit();

    }

    /**
     * Stores the country list as JSON under country_records for getCountryRecord.
     */
    public void setCountryList(Context context, ArrayList country_list) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edt = preference.edit();
        Gson gson = new Gson();
        String json = gson.toJson(country_list);
        edt.putString("country_records", json);
        edt.commit();
    }

    /**
     * Returns the favourites saved by setFavContactList. When the key was removed or the JSON
     * can't be parsed, the last loaded list is returned, which starts out empty.
     */
    public ArrayList<String> getFavContactList(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String list_contact = preference.getString("fav_contacts", "");
            Gson gson = new Gson();
            ArrayList<String> lookup_search_array_from_gson = new ArrayList<String>();
            String[] array_group = gson.fromJson(list_contact, String[].class);
            // A null or empty array leaves the cached list unchanged instead of replacing it.
            if (array_group != null && array_group.length > 0) {
                favContactGetSets = Arrays.asList(array_group);
                favContactGetSets = new ArrayList(favContactGetSets);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return (ArrayList)favContactGetSets;

    }

    /**
     * Held only in the static field and never persisted; getAccountStatus returns the same value.
     */
    public void setAccountStatus(String str) {
        accountStatus = str;
    }

    /**
     * Colours the entire string red by spanning from index 0 to its length; a null string throws.
     */
    public SpannableStringBuilder getSpannableStringBuilder(String str) {
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(255, 0, 0));
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder(str);
        ssbuilder.setSpan(fcs, 0, str.length(), 0);
        return ssbuilder;
    }

    /**
     * Seeds a new Random with the current time, giving a number from 10000 to 29999; two calls
     * within the same millisecond return the same value.
     */
    public int gen() {
        Random r = new Random( System.currentTimeMillis() );
        return 10000 + r.nextInt(20000);
    }


    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels, or 0
     * when that resource id is not found.
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * From KitKat upward, makes the status bar translucent and adds a view of the status bar's
     * height to the decor view, so the amber colour shows through the bar. Each call adds another
     * such view.
     */
    public static void setStatusBarColored(Activity act){
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.KITKAT) {
            Window window = act.getWindow();
            // With a translucent status bar the window draws behind it, which is what lets the
            // added view colour that strip.
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int mStatusBarHeight = getStatusBarHeight(act);
            View mStatusBarTintView = new View(act);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            // Sizing the view to the status bar height keeps the colour to the top strip instead
            // of the whole window.
            params.height = mStatusBarHeight;
            mStatusBarTintView.setLayoutParams(params);

            ViewGroup decorView = (ViewGroup) window.getDecorView();
            // colored view behind the translucent status bar
            decorView.addView(mStatusBarTintView);
            mStatusBarTintView.setBackgroundColor(act.getResources().getColor(R.color.amber_500));
        }
    }

    /**
     * Sets the JVM default locale and updates the context's resource configuration, so strings
     * loaded from resources after this call use the given language code.
     */
    public void changelanguage(String lang,Context context) {

        Locale locale;
        locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources()
                .getDisplayMetrics());
    }


    /**
     * Builds short initials from a name. For "John Smith" the first letter is J, the last word
     * taken from the space is " Smith", its character after the space is S, and the result is
     * "JS"; a one-word name gives only its first character.
     */
    public String split_word(String word) {
        String shortform = null;
        String firstWord;
        String s = "";
        String p = "[^a-zA-Z0-9]";
        Pattern pattern = Pattern.compile(p);
        Matcher matcher = pattern.matcher(word);
        String newMseg;
        if (matcher.find()) {
            newMseg = word;
            while (matcher.find()) {
                newMseg = newMseg.replaceAll("\\" + matcher.group(), "");
            }
            if (newMseg.length() != 0) {
                firstWord = newMseg.substring(0, 1);
            } else {
                firstWord = word.substring(0, 1);
            }
        } else {
            if (word.length() != 0) {
                firstWord = word.substring(0, 1);
            } else {
                firstWord = word.substring(0, 1);
            }
        }
        // Only names with a space get a second letter, taken from the word after the last space.
        if (word.contains(" ")) {
            shortform = word.substring(word.lastIndexOf(" "),
                    word.length());
            pattern = Pattern.compile(p);
            matcher = pattern.matcher(shortform);

            if (matcher.find()) {
                newMseg = shortform;

                while (matcher.find()) {
                    newMseg = newMseg
                            .replaceAll("\\" + matcher.group(), "");
                }

                if (newMseg.length() > 1) {
                    for (int i = 0; i < newMseg.length(); i++) {
                        s = newMseg.substring(1, 2);
                    }

                } else {
                    s = "";
                }
            }
            firstWord = firstWord.concat(s);
        }
        return firstWord;
    }

    /***
     * @param context
     *            context used to read the screen configuration.
     *
     *
     * @return true if device is tablet or false if device is not
     */
    public boolean isTablet(Context context) {
        // Masks out the screen size bits and counts both large and xlarge layouts as tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public boolean isMenu(Context ctx) {
        return true;
    }
    // Hide Keypad
    public void hideKeypad(Activity activity) {
        // Does nothing when no view has focus, since the hide call needs a window token from the
        // focused view.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Parses a yyyy-MM-dd string in the device's default time zone and returns the epoch
     * milliseconds of midnight on that day, or 0 when the string doesn't match the format.
     */
    public long milliseconds(String date) {
        String str_date = date;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        long output;
        try {
            output = formatter.parse(str_date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            output = 0L;
        }

        return output;
    }


    /**
     * Returns the status column of the first row in the ongoing-call provider, or an empty string
     * when the table is empty or the query returns no cursor.
     */
    public String getIsCallEnded(Context context) {
        String echo;
        Uri uri = OngoingCallFlag.CONTENT_URI;
        // Rows are sorted by status; since setIsCallEnded keeps a single row, the first row is
        // that row.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, "status");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                echo = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            } else {
                echo = "";
            }
            cursor.close();
        } else {
            echo = "";
        }
        return echo;
    }
    /**
     * Makes a 150 by 150 rounded square showing the given text at font size 64 on a fixed blue
     * background; the corner radius of 150 rounds it fully.
     */
    public TextDrawable name_image(String name) {
        TextDrawable drawable = null;
        int color = ColorGenerator.MATERIAL.getRandomColor();
        drawable = TextDrawable.builder()
                .beginConfig()
                .withBorder(0)
                .width(150)
                .height(150)
                .fontSize(64)
                .endConfig()
                .buildRoundRect(name, Color.parseColor("#5B9BD4"), 150);
        return drawable;
    }

    /**
     * Stores the flag as a single row: inserts when the provider is empty and otherwise updates
     * the first row by its _id, so repeated calls overwrite rather than add rows. The other set
     * helpers below use the same insert-or-update steps.
     */
    public void setIsCallEnded(Context context, String status) {
            ContentValues values = new ContentValues();
            values.put("status", status);
            Uri uri = OngoingCallFlag.CONTENT_URI;
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, "status");
            if (cursor != null) {
                System.out.println("Check before insert for cusror count : " + cursor.getCount());
                // An empty table means this is the first write, so a new row is inserted.
                if (cursor.getCount() == 0) {
                    context.getContentResolver().insert(uri, values);
                } else {
                    // Updating by the first row's _id keeps exactly the one existing row current.
                    if (cursor.moveToFirst()) {
                        String id = cursor.getString(cursor
                                .getColumnIndexOrThrow("_id"));
                        String where = "_id=?";
                        String[] selectionArgs = new String[]{id};
                        int rows_updated = context.getContentResolver().update(uri, values, where, selectionArgs);
                        System.out.println("updated values : " + rows_updated);
                    }

                }
                cursor.close();
            } else {
                System.out.println("Cursor is null");
            }
        }

    /**
     * Reads the contact-sync flag written by set_Contact_sync_flag as a string, or an empty string
     * when no row exists.
     */
    public String getContact_flag(Context context) {
        String echo;
        Uri uri = ContactsProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, "status");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                echo = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            } else {
                echo = "";
            }
            cursor.close();
        }else {
                echo = "";
            }
        return echo;
    }
    /**
     * Stores the Boolean sync flag in the single row of the contacts provider, inserting it on the
     * first call and updating that row afterwards.
     */
    public void set_Contact_sync_flag(Context context, Boolean status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        Uri uri = ContactsProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, "status");
        if (cursor != null) {
            System.out.println("Check before insert for cusror count : " + cursor.getCount());
            if (cursor.getCount() == 0) {
                context.getContentResolver().insert(uri, values);
            } else {
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor
                            .getColumnIndexOrThrow("_id"));
                    String where = "_id=?";
                    String[] selectionArgs = new String[]{id};
                    int rows_updated = context.getContentResolver().update(uri, values, where, selectionArgs);
                    System.out.println("updated values : " + rows_updated);
                }

            }
            cursor.close();
        } else {
            System.out.println("Cursor is null");
        }
    }

    /**
     * Writes the profile-update marker to the separate call-state preferences file opened in
     * multi-process mode, not to the default preferences.
     */
    public void setProfileUpdate(String strtx, Context context) {
        SharedPreferences userPrefs = context.getSharedPreferences(
                CALL_STATE_PREF_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = userPrefs.edit();
        editor.putString("prof_update", strtx);
        editor.commit();
    }

    /**
     * Returns the stored marker, or an empty string if setProfileUpdate has not run.
     */
    public String getProfileUpdate(Context context) {

        SharedPreferences userPrefs = context.getSharedPreferences(
                CALL_STATE_PREF_NAME, Context.MODE_MULTI_PROCESS);
        System.out.println("get profile update " + userPrefs.getString("prof_update", ""));

        String strtx = userPrefs.getString("prof_update", "");
        return strtx;
    }

    /**
     * Keeps the balance-call status as one row in the balance provider, inserting or updating it
     * like setIsCallEnded.
     */
    public void setBalanceAPICall(Context context, String status) {

        ContentValues values = new ContentValues();
        values.put("status", status);

        Uri uri = BalanceProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, "status");
        if (cursor != null) {
            System.out.println("Check before insert for cusror count : " + cursor.getCount());
            if (cursor.getCount() == 0) {
                context.getContentResolver().insert(uri, values);
            } else {
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor
                            .getColumnIndexOrThrow("_id"));
                    String where = "_id=?";
                    String[] selectionArgs = new String[]{id};
                    int rows_updated = context.getContentResolver().update(uri, values, where, selectionArgs);
                    System.out.println("updated values : " + rows_updated);
                }

            }
            cursor.close();
        } else {
            System.out.println("Cursor is null");
        }
    }

    /**
     * Inserts or updates the single plan-list status row; getPlanListCalled reads it back.
     */
    public void setPlanListCalled(Context context, String status) {

        ContentValues values = new ContentValues();
        values.put("status", status);

        Uri uri = PlanListProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, "status");
        if (cursor != null) {
            System.out.println("Check before insert for cusror count : " + cursor.getCount());
            if (cursor.getCount() == 0) {
                context.getContentResolver().insert(uri, values);
            } else {
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor
                            .getColumnIndexOrThrow("_id"));
                    String where = "_id=?";
                    String[] selectionArgs = new String[]{id};
                    int rows_updated = context.getContentResolver().update(uri, values, where, selectionArgs);
                    System.out.println("updated values : " + rows_updated);
                }

            }
        } else {
            System.out.println("Cursor is null");
        }
    }


    /**
     * Stores the Boolean call-info flag in the one row of the call-info provider.
     */
    public void set_CallInfo(Context context, Boolean status) {

        ContentValues values = new ContentValues();
        values.put("status", status);

        Uri uri = CallInfoFlag.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, "status");
        if (cursor != null) {
            System.out.println("Check before insert for cusror count : " + cursor.getCount());
            if (cursor.getCount() == 0) {
                context.getContentResolver().insert(uri, values);
            } else {
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor
                            .getColumnIndexOrThrow("_id"));
                    String where = "_id=?";
                    String[] selectionArgs = new String[]{id};
                    int rows_updated = context.getContentResolver().update(uri, values, where, selectionArgs);
                    System.out.println("updated values : " + rows_updated);
                }

            }
        } else {
            System.out.println("Cursor is null");
        }
    }

    /**
     * Returns the stored call-info status as a string, or an empty string when no row exists.
     */
    public String get_CallInfo(Context context) {
        String echo;
        Uri uri = CallInfoFlag.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, "status");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                echo = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            } else {
                echo = "";
            }
            cursor.close();
        } else {
            echo = "";
        }
        return echo;
    }


    /**
     * Same single-row insert-or-update as the other flags, but any exception from the provider is
     * caught and printed instead of reaching the caller.
     */
    public void sethistoryCall(Context context, String status) {

        ContentValues values = new ContentValues();
        values.put("status", status);

        Uri uri = HistoryStatusProvider.CONTENT_URI;
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, "status");
            if (cursor != null) {
                System.out.println("Check before insert for cusror count : " + cursor.getCount());
                if (cursor.getCount() == 0) {
                    context.getContentResolver().insert(uri, values);
                } else {
                    if (cursor.moveToFirst()) {
                        String id = cursor.getString(cursor
                                .getColumnIndexOrThrow("_id"));
                        String where = "_id=?";
                        String[] selectionArgs = new String[]{id};
                        int rows_updated = context.getContentResolver().update(uri, values, where, selectionArgs);
                        System.out.println("updated values : " + rows_updated);
                    }

                }
            } else {
                System.out.println("Cursor is null");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Returns the history status from the first row, or an empty string when there is none.
     */
    public String gethistoryCall(Context context) {
        String echo;
        Uri uri = HistoryStatusProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, "status");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                echo = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            } else {
                echo = "";
            }
            cursor.close();
        } else {
            echo = "";
        }
        return echo;
    }


    /**
     * Returns the plan-list status written by setPlanListCalled, or an empty string when none is
     * stored.
     */
    public String getPlanListCalled(Context context) {
        String echo;
        Uri uri = PlanListProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, "status");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                echo = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            } else {
                echo = "";
            }
            cursor.close();
        } else {
            echo = "";
        }
        return echo;
    }


    /**
     * Returns the balance-call status written by setBalanceAPICall, or an empty string when none
     * is stored.
     */
    public String getBalanceAPICall(Context context) {
        String echo;
        Uri uri = BalanceProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, "status");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                echo = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            } else {
                echo = "";
            }
            cursor.close();
        } else {
            echo = "";
        }
        return echo;
    }

    /**
     * Writes the same value into all four status columns of the single number-history row,
     * inserting it if the table is empty and otherwise updating the first row.
     */
    public void setavailabledidAPICall(Context context, String status) {

        ContentValues values = new ContentValues();
        values.put("payment_status", status);
        values.put("status", status);
        values.put("availabledid_status", status);
        values.put("purchasedid_status", status);

        Uri uri = DidHistoryStatusProvider.CONTENT_URI;
        // The sort column only affects which row comes first; with one row present, both setters
        // update the same row.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, "availabledid_status");
        if (cursor != null) {
            System.out.println("Check before insert for cusror count : " + cursor.getCount());
            if (cursor.getCount() == 0) {
                context.getContentResolver().insert(uri, values);
            } else {
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor
                            .getColumnIndexOrThrow("_id"));
                    String where = "_id=?";
                    String[] selectionArgs = new String[]{id};
                    int rows_updated = context.getContentResolver().update(uri, values, where, selectionArgs);
                    System.out.println("updated values : " + rows_updated);
                }

            }
        } else {
            System.out.println("Cursor is null");
        }
    }



    /**
     * Identical to setavailabledidAPICall apart from the sort column, so either call overwrites
     * all four columns of the shared row.
     */
    public void setpurchasedidAPICall(Context context, String status) {

        ContentValues values = new ContentValues();
        values.put("payment_status", status);
        values.put("status", status);
        values.put("availabledid_status", status);
        values.put("purchasedid_status", status);

        Uri uri = DidHistoryStatusProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, "purchasedid_status");
        if (cursor != null) {
            System.out.println("Check before insert for cusror count : " + cursor.getCount());
            if (cursor.getCount() == 0) {
                context.getContentResolver().insert(uri, values);
            } else {
                if (cursor.moveToFirst()) {
                    String id = cursor.getString(cursor
                            .getColumnIndexOrThrow("_id"));
                    String where = "_id=?";
                    String[] selectionArgs = new String[]{id};
                    int rows_updated = context.getContentResolver().update(uri, values, where, selectionArgs);
                    System.out.println("updated values : " + rows_updated);
                }

            }
        } else {
            System.out.println("Cursor is null");
        }
    }


    /**
     * Reads the shared status column, not availabledid_status, so it returns whichever of the two
     * number setters ran last.
     */
    public String getavailabledidAPICall(Context context) {
        String echo;
        Uri uri = DidHistoryStatusProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, "availabledid_status");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                echo = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            } else {
                echo = "";
            }
            cursor.close();
        } else {
            echo = "";
        }
        return echo;
    }

    /**
     * Also reads the shared status column, so its result matches getavailabledidAPICall.
     */
    public String getpurchasedidAPICall(Context context) {
        String echo;
        Uri uri = DidHistoryStatusProvider.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, "purchasedid_status");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                echo = cursor.getString(cursor.getColumnIndexOrThrow("status"));
            } else {
                echo = "";
            }
            cursor.close();
        } else {
            echo = "";
        }
        return echo;
    }
    /**
     * Parses the JSON text and returns the value for the key, or null when the text is not a JSON
     * object or the key is missing, since both cases raise JSONException.
     */
    public String trimMessage(String json, String key) {
        String trimmedString = null;

        try {
            JSONObject obj = new JSONObject(json);
            System.out.println("Json obj cdrs:" + obj);
            trimmedString = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }
    /**
     * Same lookup as trimMessage without the debug print; returns null on invalid JSON or a
     * missing key.
     */
    public String trimStatus(String json, String key) {
        String trimmedString = null;

        try {
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return trimmedString;
    }

    /**
     * Hashes the string's bytes in the platform default charset with MD5 and returns 32 lowercase
     * hex characters, or an empty string if MD5 is unavailable.
     */
    public String md5Encode(String str) {
        byte[] digest = null;
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            digest = md.digest();
            for (byte aDigest : digest) {
                // Masking with 0xFF turns a negative byte into 0 to 255, and the padding loop
                // makes a byte such as 0x0A print as "0a" so every byte takes two characters.
                String hex = Integer.toHexString(0xFF & aDigest);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            str = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            str = "";
        }

        return str;
    }
    /**
     * Returns the array last set through setCallInfo; the reference is shared, not copied.
     */
    public SipCallSession[] getCallInfo() {
        return callInfo;
    }

    public void setCallInfo(SipCallSession[] info) {
        callInfo = info;
    }


    /**
     * Formats a count of seconds as hours, minutes and seconds, each padded to two digits. For
     * example 125 gives "00h:02m:05s" and 3725 gives "01h:02m:05s"; 100 hours or more print three
     * digits.
     */
    public String calculateTime(Long seconds) {
        String echo;
        // The zero-hours branch prints a literal "00h", which matches what the second branch would
        // produce for zero hours.
        if (String.format(
                "%02d",
                TimeUnit.SECONDS.toHours(seconds)).
                equals("00")) {

            // Subtracting the whole hours expressed in minutes leaves the minutes within the
            // current hour, so for 3725 seconds 62 minus 60 gives 2.
            long minutes = TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(seconds));
            long se = TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(seconds));
            echo = "00h:" + String.format("%02d", minutes) + "m" + ":" + String.format("%02d", se) + "s";
        } else {
            long hours = TimeUnit.SECONDS.toHours(seconds);
            long minutes = TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(seconds));
            long se = TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(seconds));
            echo = String.format("%02d", hours) + "h:" + String.format("%02d", minutes) + "m" + ":" + String.format("%02d", se) + "s";
        }return echo;
    }
    /**
     * True when an active network exists and is connected or connecting; it reports nothing about
     * whether the internet can actually be reached.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    /**
     * The online and card-saved flags are held only in memory and reset when the process restarts.
     */
    public void setIsOnline(boolean online) {
        isOnline = online;
    }
    public boolean isOnline() {
        return isOnline;
    }
    public void setIsCardSaved(boolean cardSaved) {
        isCardSaved = cardSaved;
    }
    public boolean isCardSaved() {
        return isCardSaved;
    }
    /**
     * Removes repeated entries from a comma-separated list while keeping first-seen order; "a,b,a"
     * becomes "a,b". Entries are compared exactly, so "a" and " a" count as different.
     */
    public String deDup(String fnames) {
        String finalNames;
        Set<String> splitString = new LinkedHashSet<String>(Arrays.asList(fnames.split(",")));
        // The set's toString gives "[a, b]"; the regex strips the brackets and the replace removes
        // the space after each comma.
        finalNames = splitString.toString().replaceAll("(^\\[|\\]$)", "").replace(", ", ",");
        return finalNames;
    }
    public void setIsFocusable(boolean focus) {
        isFocusable = focus;
    }

    public boolean isFocusable() {
        return isFocusable;
    }

    /**
     * Account status code is kept only in memory, shared through the static field.
     */
    public int getAccountStatusCode() {
        return accountStatusCode;
    }

    public void setAccountStatusCode(int accountStatusCode) {
        GlobalClass.accountStatusCode = accountStatusCode;
    }

    public String getAccountStatus() {
        return accountStatus;
    }
    /**
     * Time-seeded like gen, but returns a number from 30000 to 69999.
     */
    public int fgen() {
        Random r = new Random(System.currentTimeMillis());
        return 30000 + r.nextInt(40000);
    }
    /**
     * Rebuilds phone book records from the JSON saved by setCurrentRecord. The JSON must be an
     * object whose currentPhoneRecord array holds ContactId, ContactFirstName, ContactLastName,
     * PhoneId and PhoneNo for each entry. Each entry becomes one record with one phone. On any
     * parse error the last successfully built array, or null, is returned.
     */
    public PhoneBookRecord[] getCurrentRecord(Context context) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            String current_phone_records = preference.getString("current_phone_records", "");
            JSONObject obj = new JSONObject(current_phone_records);
            JSONArray phoneRecords = obj.getJSONArray("currentPhoneRecord");
            ArrayList<PhoneBookRecord> phone_list = new ArrayList<PhoneBookRecord>();

            for (int i = 0; i < phoneRecords.length(); i++) {
                JSONObject jo_inside = phoneRecords.getJSONObject(i);
                long ContactId = jo_inside.getLong("ContactId");
                String ContactFirstName = jo_inside.getString("ContactFirstName");
                String ContactLastName = jo_inside.getString("ContactLastName");
                long PhoneId = jo_inside.getLong("PhoneId");
                String phone = jo_inside.getString("PhoneNo");
                PhoneBookRecord phoneBookRecord = new PhoneBookRecord();
                phoneBookRecord.setContactId(ContactId);
                phoneBookRecord.setFirstName(ContactFirstName);
                phoneBookRecord.setLastName(ContactLastName);
                PhonePojo phnNo = new PhonePojo(phone, PhoneId);
                // Relies on getPhones returning a list that can be added to on a new record.
                phoneBookRecord.getPhones().add(phnNo);

                phone_list.add(phoneBookRecord);

            }

            // The array is built only after every entry parsed, so a bad entry leaves the previous
            // cached array untouched.
            PhoneBookRecord[] record_array_from_gson = phone_list.toArray(new PhoneBookRecord[phone_list.size()]);
            currentRecord = record_array_from_gson;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentRecord;
    }

    /**
     * Stores the raw JSON string as given; it must follow the shape getCurrentRecord expects.
     */
    public void setCurrentRecord(Context context, String strtx) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edt = preference.edit();
        edt.putString("current_phone_records", strtx);
        edt.commit();
    }
    /**
     * Serialises the call rate list with Gson under the call_rates key.
     */
    public void set_call_rate_list(Context context, ArrayList call_rate_list) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edt = preference.edit();
        Gson gson = new Gson();
        String json = gson.toJson(call_rate_list);
        edt.putString("call_rates", json);
        edt.commit();
    }
    /**
     * Sends the pairs as a form-encoded POST and blocks until the whole body is read, so it must
     * run off the Android main thread. Lines of the body are joined without newline characters.
     */
    public String letsCallApi(String url, List<BasicNameValuePair> nameValuePairList) {

        String response_output = "";
        StringBuilder builder = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePairList));
            HttpResponse resp = client.execute(post);
            // Only a 200 response is read; any other status, or a protocol or I/O failure, gives
            // an empty string.
            if (resp.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = resp.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If reading fails partway, the lines read before the failure are still returned.
        response_output = builder.toString();
        return response_output;
    }
    /**
     * Stores the points list as JSON under points_records.
     */
    public void setTransferPointList(Context context, ArrayList points_list) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edt = preference.edit();

        Gson gson = new Gson();
        String json = gson.toJson(points_list);

        edt.putString("points_records", json);
        edt.commit();
    }





}
