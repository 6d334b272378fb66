/*
 * Keeps the app's login, account, payment, call-state and UI flags between runs as key/value pairs
 * in the private shared-preferences file named by PREF_NAME, with a setter and getter for each
 * entry. Each instance opens that file in its constructor and keeps one editor. Setters stage
 * values on that editor and call commit, which writes synchronously. Getters read straight from
 * the file and return a default chosen per key. Some entries are reached through more than one
 * method, such as the token and the phone number. The conference contact lists are serialised to
 * JSON with Gson and stored in the default shared-preferences file, so clearSession does not touch
 * them.
 */
package com.calrevel.mobiledialer.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Android hands back the same SharedPreferences object for the same file name within a process. So
 * a value committed through one PrefManager instance is visible to getters on any other instance.
 */
public class PrefManager {

    /**
     * Only the string values are stored on disk, not the constant names. Changing a string leaves
     * any value already saved under the old string unreachable to the getters.
     */
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String KEY_IS_WAITING_FOR_SMS = "IsWaitingForSms";
    private static final String KEY_BASE_CURRENCY = "baseCurrency";
    private static final String KEY_COMPANYNAME = "company_name";
    private static final String KEY_POSTAL_CODE = "postal_code";
    private static final String KEY_CITY = "city_login";
    private static final String KEY_COUNTRY_ID_LOGIN = "country_id_login";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ID = "id";
    private static final String KEY_Number = "number";
    private static final String KEY_FrstNAME = "first_name";
    private static final String KEY_LastNAME = "last_name";
    private static final String KEY_Currencycode = "currency_code";
    private static final String KEY_OTP_AUTH_REMAIN = "otp_auth_remain";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_TOKEN = "token";
    /**
     * This name is passed to getSharedPreferences, so every key below lives in this one file. The
     * exceptions are the conference contact methods, which use the default preferences file.
     */
    public static final String PREF_NAME = "com.calrevel.mobiledialer_Preferences";
    private static final String KEY_DISPLAYBalance = "display_balance";
    private static final String KEY_DeviceId = "device_id";
    private static final String KEY_CALLINFO = "call_info";


    public static final String KEY_DIGITS_ON_TEXT_WATCHER = "digits_text_watecher";
    public static final String KEY_DIALPAD_CALL_PRESSED = "dialpad_call_pressed";
    public static final String KEY_IS_CALL_ENDED = "call_ended";
    public static final String KEY_IS_ONGOING_CALL = "ongoing_call";
    public static final String KEY_IS_DIAL_NO = "last_dail_num";
    public static final String KEY_FROM_FLAG_CALL = "from_flag_call";
    public static final String KEY_CONTACT_SYNC = "contact_sync";
    public static final String KEY_INVITED_APP = "invited_appname";
    public static final String KEY_CONTACT_SYNC_FLAG = "contsSyncComplete";
    public static final String KEY_CONTACT_SYNC_FLAG_TEMP = "contsSyncComplete_temp";
    public static final String KEY_CURRENCY_SYMBOL = "currency_symbol";
    public static final String KEY_CURRENCY_NAME = "currency_name";
    public static final String KEY_COUNTRY_NAME = "country_name";
    public static final String KEY_CALL_API = "callApi";
    public static final String KEY_SPEAKER = "speaker";
    public static final String KEY_MUTE = "mute";
    public static final String KEY_HOLD = "hold";
    public static final String KEY_RECORDING = "recording";
    public static final String KEY_REMEMBER_ME = "Remember_me";
    public static final String KEY_REMEMBER_UN = "username";
    public static final String KEY_REMEMBER_PASS = "pass";
    public static final String LAST_CALLED_MENU = "isComingFrom";
    public static final String KEY_LAST_ADDED_NUMBER = "last_added_number";
    public static final String KEY_STRIPE_PUBLIC_KEY = "stripe_public_key";
    public static final String KEY_STRIPE_PERCENTAGE_CHARGE = "stripe_percentage_charge";
    public static final String KEY_REFERRAL_CODE = "reCode";
    public static final String KEY_PAYPAL_STATUS = "paypal_status";
    public static final String KEY_PAYPAL_CLIENTID = "paypal_clientid";
    public static final String KEY_PAYPAL_TAX = "paypal_tax";
    public static final String KEY_PAYPAL_PERCENTAGE_CHARGE = "paypal_precentage_charge";
    public static final String KEY_LOGIN_USER = "login_user";
    /**
     * This holds the same string as KEY_Number. So setKeySignUpNumber, setKEY_Number,
     * setUpdatedData, updatedcredential and setSignUpCredential all write one shared entry.
     * getKeySignUpNumber and getKEY_Number both read that entry.
     */
    public static final String KEY_SIGNUP_NUMBER = "number";
    public static final String Key_OTPNUMBER = "otp_number";
    public static final String Key_TOPUP_ERROR = "topup_error";
    public static final String KEY_CALL_API_RATE = "callApiRate";
    public static final String Key_ContactUs = "contact_us";
    public static final String KEY_IS_HISTORY = "history_data";
    public static final String KEY_IPv4 = "";
    public static final String Key_Didestinationno = "extension";
    public static final String IS_CALLED_ANIMATEDSPLASH = "isAnimatedSplashCalled";
    /**
     * Both fields are set once in the constructor and then shared by every setter. A put stays
     * pending on the editor until the next commit, so any setter's commit also writes values
     * staged earlier that were never committed.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Context context;
    /**
     * Only this app can read the file.
     */
    int mode = Context.MODE_PRIVATE;

    /**
     * The mode field initialiser runs before this body, so the file is opened with MODE_PRIVATE.
     * The editor is created once here rather than per call, which is why each setter only needs
     * put plus commit.
     */
    public PrefManager(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences
                (PREF_NAME, mode);
        editor = preferences.edit();
    }

    public void set_lastAddedNumber(String num) {
        editor.putString(KEY_LAST_ADDED_NUMBER, num);
        editor.commit();
    }

    public String get_lastAddedNumber() {
        // This returns an empty string rather than null when nothing has been saved, so callers
        // can use the result without a null check.
        return preferences.getString(KEY_LAST_ADDED_NUMBER, "");
    }

    public void setKeyBaseCurrency(String value) {
        editor.putString(KEY_BASE_CURRENCY, value);
        editor.commit();
    }

    public String getKeyBaseCurrency() {
        // This returns null until setKeyBaseCurrency has been called, or after clearSession.
        return preferences.getString(KEY_BASE_CURRENCY, null);
    }

    public String getKey_OTPNUMBER() {
        return preferences.getString(Key_OTPNUMBER, null);
    }

    public void setKey_OTPNUMBER(String value) {
        editor.putString(Key_OTPNUMBER, value);
        editor.commit();
    }

    public void setKey_TopupError(String value) {
        editor.putString(Key_TOPUP_ERROR, value);
        editor.commit();
    }

    public String getKey_TopupError() {
        return preferences.getString(Key_TOPUP_ERROR, null);
    }

    public String getKeySignUpNumber() {
        return preferences.getString(KEY_SIGNUP_NUMBER, null);
    }

    public void setKeySignUpNumber(String value) {
        // This writes the same "number" entry that setKEY_Number and the credential methods write.
        // Calling it overwrites the stored account number too.
        editor.putString(KEY_SIGNUP_NUMBER, value);
        editor.commit();
    }

    public void setKeyLoginUser(String value) {
        editor.putString(KEY_LOGIN_USER, value);
        editor.commit();
    }

    public String getKeyLoginUser() {
        return preferences.getString(KEY_LOGIN_USER, null);
    }

    public void setKeyIsDialNo(String value) {
        editor.putString(KEY_IS_DIAL_NO, value);
        editor.commit();
    }

    public String getKeyIsDialNo() {
        return preferences.getString(KEY_IS_DIAL_NO, null);
    }

    public void setKeyPaypalStatus(String value) {
        editor.putString(KEY_PAYPAL_STATUS, value);
        editor.commit();
    }

    public String getKeyPaypalStatus() {
        return preferences.getString(KEY_PAYPAL_STATUS, null);
    }

    public void setKeyPaypalTax(String value) {
        editor.putString(KEY_PAYPAL_TAX, value);
        editor.commit();
    }

    public String getKeyPaypalTax() {
        return preferences.getString(KEY_PAYPAL_TAX, null);
    }


    public void setKeyPaypalClientid(String value) {
        editor.putString(KEY_PAYPAL_CLIENTID, value);
        editor.commit();
    }

    public String getKeyPaypalClientid() {
        return preferences.getString(KEY_PAYPAL_CLIENTID, null);
    }

    public void setKeyPaypalPercentageCharge(String value) {
        editor.putString(KEY_PAYPAL_PERCENTAGE_CHARGE, value);
        editor.commit();
    }

    public String getKeyPaypalPercentageCharge() {
        return preferences.getString(KEY_PAYPAL_PERCENTAGE_CHARGE, null);
    }

    public void setKeyStripePercentageTax(String value) {
        editor.putString(KEY_STRIPE_PERCENTAGE_CHARGE, value);
        editor.commit();
    }

    public String getStripePercentageTax() {
        return preferences.getString(KEY_STRIPE_PERCENTAGE_CHARGE, null);

    }

    public void setKeyStripePublicKey(String value) {
        editor.putString(KEY_STRIPE_PUBLIC_KEY, value);
        editor.commit();
    }

    //This is used to get public key for stripe (String)
    public String getStripePublickey() {
        return preferences.getString(KEY_STRIPE_PUBLIC_KEY, null);

    }

    public void setKey_Didestinationno(String value) {
        editor.putString(Key_Didestinationno, value);
        editor.commit();
    }

    public String getKey_Didestinationno() {
        return preferences.getString(Key_Didestinationno, null);

    }

    public void setKey_ContactUs(String value) {
        editor.putString(Key_ContactUs, value);
        editor.commit();
    }

    public String getKey_ContactUs() {
        return preferences.getString(Key_ContactUs, null);

    }

    public void setKeyDigitsOnTextWatcher(String value) {
        editor.putString(KEY_DIGITS_ON_TEXT_WATCHER, value);
        editor.commit();
    }

    public String getKeyDigitsOnTextWatcher() {
        return preferences.getString(KEY_DIGITS_ON_TEXT_WATCHER, null);
    }

    public void set_FromCallFlag(String value) {
        editor.putString(KEY_FROM_FLAG_CALL, value);
        editor.commit();
    }

    public String get_FromCallFlag() {
        // Like get_lastAddedNumber, this returns an empty string instead of null when the flag was
        // never set.
        return preferences.getString(KEY_FROM_FLAG_CALL, "");
    }

    /**
     * A null argument throws NullPointerException when it is unboxed for putBoolean.
     */
    public void set_isCallEnded(Boolean calendedflag) {
        editor.putBoolean(KEY_IS_CALL_ENDED, calendedflag);
        editor.commit();
    }

    public Boolean get_isCallEnded() {
        // The default is true, so a call is reported as ended before any call has set the flag.
        // The same happens again after clearSession.
        return preferences.getBoolean(KEY_IS_CALL_ENDED, true);
    }

    public void set_is_ongoing_call_flag(Boolean ongoingCallFlag) {
        editor.putBoolean(KEY_IS_ONGOING_CALL, ongoingCallFlag);
        editor.commit();
    }

    public Boolean get_is_ongoing_call_flag() {
        // The default is false: no ongoing call is assumed until set_is_ongoing_call_flag(true) is
        // committed.
        return preferences.getBoolean(KEY_IS_ONGOING_CALL, false);
    }

    public void set_contact_sync(boolean contactSync) {
        editor.putBoolean(KEY_CONTACT_SYNC, contactSync);
        editor.commit();
    }

    public boolean get_contact_sync() {
        return preferences.getBoolean(KEY_CONTACT_SYNC, false);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // The default is true, so a fresh install reports a first launch. Because clearSession
        // clears every key in this file, the method also returns true again after clearSession.
        return preferences.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setToken(String value) {
        editor.putString(KEY_TOKEN, value);
        editor.commit();
    }

    /**
     * This reads the same "token" entry as getAccToken. setToken and setSignUpCredential both
     * write it.
     */
    public String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }


    public void set_CurrencySymbol(String value) {
        editor.putString(KEY_CURRENCY_SYMBOL, value);
        editor.commit();
    }

    public String get_CurrencySymbol() {
        return preferences.getString(KEY_CURRENCY_SYMBOL, null);
    }

    public void setInviteAppName(String appname) {
        editor.putString(KEY_INVITED_APP, appname);
        editor.commit();
    }

    public String getInviteAppName() {
        return preferences.getString(KEY_INVITED_APP, null);
    }

    /**
     * The temporary sync flag and the main sync flag use separate keys. Setting one never changes
     * the other.
     */
    public boolean isTemp_ContactSyncComplete() {
        return preferences.getBoolean(KEY_CONTACT_SYNC_FLAG_TEMP, false);
    }

    public void setTemp_ContactSyncComplete(boolean isContactSyncComplete) {
        editor.putBoolean(KEY_CONTACT_SYNC_FLAG_TEMP, isContactSyncComplete);
        editor.commit();
    }


    public boolean isContactSyncComplete() {
        return preferences.getBoolean(KEY_CONTACT_SYNC_FLAG, false);
    }

    public void setContactSyncComplete(boolean isContactSyncComplete) {
        editor.putBoolean(KEY_CONTACT_SYNC_FLAG, isContactSyncComplete);
        editor.commit();
    }

    public void setCurrencyName(String currencyName) {
        editor.putString(KEY_CURRENCY_NAME, currencyName);
        editor.commit();
    }

    public String getCurrencyName() {
        return preferences.getString(KEY_CURRENCY_NAME, null);
    }

    public void setCountryName(String countryName) {
        editor.putString(KEY_COUNTRY_NAME, countryName);
        editor.commit();
    }

    public String getCountryName() {
        return preferences.getString(KEY_COUNTRY_NAME, null);
    }

    public void setCurrency(String currencyCode) {
        editor.putString(KEY_Currencycode, currencyCode);
        editor.commit();
    }

    public void setKeyPassword(String value) {
        editor.putString(KEY_PASSWORD, value);
        editor.commit();
    }

    public String getKeyPassword() {
        return preferences.getString(KEY_PASSWORD, null);
    }

    public void setOtpProcessRemain(String value) {
        editor.putString(KEY_OTP_AUTH_REMAIN, value);
        editor.commit();
    }


    public String getOtpProcessRemain() {
        return preferences.getString(KEY_OTP_AUTH_REMAIN, null);
    }


    public String getCurrency() {
        // The default is an empty string, unlike most string getters here, which default to null.
        return preferences.getString(KEY_Currencycode, "");
    }

    /**
     * Writes the same four keys as setUpdatedData in one commit. The two are interchangeable apart
     * from parameter order.
     */
    public void updatedcredential(String first_name, String last_name, String email, String number) {
        editor.putString(KEY_Number, number);
        editor.putString(KEY_FrstNAME, first_name);
        editor.putString(KEY_LastNAME, last_name);
        editor.putString(KEY_EMAIL, email);

        editor.commit();
    }

    public void setUpdatedData(String firstname, String lastnme, String email, String number) {

        editor.putString(KEY_FrstNAME, firstname);
        editor.putString(KEY_LastNAME, lastnme);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_Number, number);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(KEY_IS_LOGGED_IN, false);
    }


    public void setLoggedIn(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        editor.commit();
    }


    public void setCALL_API(String api) {
        editor.putString(KEY_CALL_API, api);
        editor.commit();
    }

    public String getCALL_API() {
        // This returns "yes" until setCALL_API stores another value.
        return preferences.getString(KEY_CALL_API, "yes");
    }


    public void setSpeaker(String speakerValue) {
        editor.putString(KEY_SPEAKER, speakerValue);
        editor.commit();
    }

    public String getSpeaker() {
        // The speaker and mute defaults are "off", while recording and hold below default to
        // "false". Callers must compare against the literal that matches each key.
        return preferences.getString(KEY_SPEAKER, "off");
    }

    public void setMute(String muteValue) {
        editor.putString(KEY_MUTE, muteValue);
        editor.commit();
    }

    public String getMute() {
        return preferences.getString(KEY_MUTE, "off");
    }


    public void setRecording(String recordValue) {
        editor.putString(KEY_RECORDING, recordValue);
        editor.commit();
    }

    public String getRecording() {
        // The default is the string "false", not a boolean. Anything other than what setRecording
        // stored reads as whatever string was last saved.
        return preferences.getString(KEY_RECORDING, "false");
    }

    public void setHold(String holdValue) {
        editor.putString(KEY_HOLD, holdValue);
        editor.commit();
    }

    public String getHold() {
        return preferences.getString(KEY_HOLD, "false");
    }


    //To get user access tocken
    public String getAccToken() {
        // This is identical to getToken, since both read the "token" entry.
        return preferences.getString(KEY_TOKEN, null);
    }

    /**
     * Within this class, only setSignUpCredential writes the "id" entry, so this returns null
     * until that has run.
     */
    public String getAccountId() {
        return preferences.getString(KEY_ID, null);
    }

    public void setAnimatedSplash(boolean isAnimatedSplashCalled) {
        editor.putBoolean(IS_CALLED_ANIMATEDSPLASH, isAnimatedSplashCalled);
        editor.commit();
    }

    public Boolean getAnimatedSplash() {
        return preferences.getBoolean(IS_CALLED_ANIMATEDSPLASH, false);
    }

    public String getKEY_Number() {
        return preferences.getString(KEY_Number, null);
    }

    public void setKEY_Number(String number) {
        editor.putString(KEY_Number, number);
        editor.commit();
    }

    public String getKEY_FrstNAME() {
        return preferences.getString(KEY_FrstNAME, null);
    }

    public void setKEY_FrstNAME(String name) {
        editor.putString(KEY_FrstNAME, name);
        editor.commit();
    }

    public String getKEY_LastNAME() {
        return preferences.getString(KEY_LastNAME, null);
    }

    public void setKEY_LastNAME(String name) {
        editor.putString(KEY_LastNAME, name);
        editor.commit();
    }

    public String getKEY_DeviceId() {
        return preferences.getString(KEY_DeviceId, null);
    }

    public void setKEY_DeviceId(String deviceId) {
        editor.putString(KEY_DeviceId, deviceId);
        editor.commit();
    }

    // functions for setting remember me details.
    public void setRememberme(boolean rememberMe, String username, String pass) {
        // All three entries change in one commit. The flag and the saved username and password
        // therefore never get out of step on disk.
        editor.putBoolean(KEY_REMEMBER_ME, rememberMe);
        editor.putString(KEY_REMEMBER_UN, username);
        editor.putString(KEY_REMEMBER_PASS, pass);
        editor.commit();
    }

    public boolean getRememberme() {
        return preferences.getBoolean(KEY_REMEMBER_ME, false);
    }

    /**
     * A new map is built on each call, keyed by "username" and "pass". A value is null if
     * setRememberme was never called or clearSession has run since.
     */
    public HashMap<String, String> getRememberData() {
        HashMap<String, String> rememberme = new HashMap<String, String>();
        rememberme.put(KEY_REMEMBER_UN, preferences.getString(KEY_REMEMBER_UN, null));
        rememberme.put(KEY_REMEMBER_PASS, preferences.getString(KEY_REMEMBER_PASS, null));
        return rememberme;
    }

    /**
     * All thirteen entries are written in a single commit. Passing null for a string argument
     * removes that key, because Android treats putString with null as remove.
     */
    public void setSignUpCredential(String number, String firstName, String lastName, String password, String token,
            String email, String displayBalance, String id, String deviceId, String companyName, String postalCode,
            String city, String countryId) {
        editor.putString(KEY_Number, number);
        editor.putString(KEY_FrstNAME, firstName);
        editor.putString(KEY_LastNAME, lastName);
        editor.putString(KEY_PASSWORD, password);
        editor.putString(KEY_TOKEN, token);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_DISPLAYBalance, displayBalance);
        editor.putString(KEY_ID, id);
        editor.putString(KEY_DeviceId, deviceId);
        editor.putString(KEY_COMPANYNAME, companyName);
        editor.putString(KEY_POSTAL_CODE, postalCode);
        editor.putString(KEY_CITY, city);
        editor.putString(KEY_COUNTRY_ID_LOGIN, countryId);
        editor.commit();
    }

    /**
     * The returned map always contains all thirteen keys, using the stored key strings such as
     * "first_name". Absent entries map to null.
     */
    public HashMap<String, String> getSignUpCredential() {
        HashMap<String, String> SignUp = new HashMap<String, String>();
        SignUp.put(KEY_Number, preferences.getString(KEY_Number, null));
        SignUp.put(KEY_FrstNAME, preferences.getString(KEY_FrstNAME, null));
        SignUp.put(KEY_LastNAME, preferences.getString(KEY_LastNAME, null));
        SignUp.put(KEY_PASSWORD, preferences.getString(KEY_PASSWORD, null));
        SignUp.put(KEY_TOKEN, preferences.getString(KEY_TOKEN, null));
        SignUp.put(KEY_EMAIL, preferences.getString(KEY_EMAIL, null));
        SignUp.put(KEY_DISPLAYBalance, preferences.getString(KEY_DISPLAYBalance, null));
        SignUp.put(KEY_ID, preferences.getString(KEY_ID, null));
        SignUp.put(KEY_DeviceId, preferences.getString(KEY_DeviceId, null));
        SignUp.put(KEY_COMPANYNAME, preferences.getString(KEY_COMPANYNAME, null));
        SignUp.put(KEY_POSTAL_CODE, preferences.getString(KEY_POSTAL_CODE, null));
        SignUp.put(KEY_CITY, preferences.getString(KEY_CITY, null));
        SignUp.put(KEY_COUNTRY_ID_LOGIN, preferences.getString(KEY_COUNTRY_ID_LOGIN, null));
        return SignUp;
    }

    /**
     * The input is copied into a new list and serialised with Gson. For example, [3, 7] is stored
     * as the JSON text "[3,7]". A null argument throws NullPointerException at addAll.
     */
    public void setCallerIdArray(ArrayList<Integer> value) {
        Gson gson = new Gson();
        List<Integer> textList = new ArrayList<Integer>();
        textList.addAll(value);

        String json = gson.toJson(textList);
        editor.putString("caller_id_for_conference_call", json);
        editor.commit();
        editor.apply();

    }

    /**
     * This returns the raw JSON text written by setCallerIdArray, or null if it was never set.
     * Parsing it back into numbers is up to the caller.
     */
    public String getCallerIdArray() {
        return preferences.getString("caller_id_for_conference_call", null);
    }

    /**
     * This writes to the default shared-preferences file for the given context, not to PREF_NAME.
     * So the field editor and clearSession do not affect the "add_conference_contact" entry.
     */
    public void addContact(Context context, ArrayList<String> number) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();

        List<String> textList = new ArrayList<String>();
        // A non-null list is stored as a JSON array of its strings, for example ["101","102"].
        if (number != null) {
            if (!textList.contains(number)) {
                textList.addAll(number);
                String json = gson.toJson(textList);
                editor.putString("add_conference_contact", json);
            }
        } else {
            // Storing null removes the entry, so a later read of "add_conference_contact" returns
            // the default.
            editor.putString("add_conference_contact", null);
        }

        editor.commit();
        editor.apply();
    }

    /**
     * This follows the same pattern as addContact but uses its own key,
     * "add_conference_contact_at_hangup". A null list removes the entry.
     */
    public void addContactAtHangup(Context context, ArrayList<String> number) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();

        List<String> textList = new ArrayList<String>();
        if (number != null) {

            textList.addAll(number);
            String json = gson.toJson(textList);
            editor.putString("add_conference_contact_at_hangup", json);

        } else {
            editor.putString("add_conference_contact_at_hangup", null);
        }

        editor.commit();
        editor.apply();
    }

    /**
     * The list is stored as JSON under "manage_conference_contact" in the default preferences
     * file. A null list removes the entry, so getManageConferenceContact then returns null.
     */
    public void manageConferenceContact(Context context, ArrayList<String> numbers) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        Gson gson = new Gson();
        List<String> textList = new ArrayList<String>();
        if (numbers != null) {
            textList.addAll(numbers);
            System.out.println("Manage contact pref : " + textList.size());
            String json = gson.toJson(textList);
            editor.putString("manage_conference_contact", json);

        } else {
            editor.putString("manage_conference_contact", null);
        }
        editor.commit();
        editor.apply();
    }

    /**
     * This reads from the default preferences of the context passed in, matching where
     * manageConferenceContact writes. The context field is not used here.
     */
    public String getManageConferenceContact(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        return prefs.getString("manage_conference_contact", null);
    }

    public boolean isDialpadCallPressed() {
        return preferences.getBoolean(KEY_DIALPAD_CALL_PRESSED, false);
    }

    public void setDialpadCallPressed(boolean flag) {
        editor.putBoolean(KEY_DIALPAD_CALL_PRESSED, flag);
        editor.commit();
    }

    public void setIPv4(String file) {
        editor.putString(KEY_IPv4, file);
        editor.commit();
    }

    public String getIPv4() {
        return preferences.getString(KEY_IPv4, null);
    }


    /**
     * This removes every key in the PREF_NAME file, including remember-me data and the
     * first-launch flag. For example, isFirstTimeLaunch returns true afterwards. Entries in the
     * default preferences file written by the conference contact methods are kept.
     */
    public void clearSession() {
        editor.clear();
        editor.commit();
    }


}
