/*
 * Public constants with no methods or state, pairing names prefixed PREF or PREFSIP with values
 * prefixed DEFAULT or DEFAULTSIP.
 */
package com.calrevel.mobiledialer.ui.view.java.model;

public class Settings {
    public static final String PREF_SIPPENDING = "syncpending";
    public static final String PREF_SYNC_CONTACTS = "synccontacts";
    public static final String DEFAULTSIP_SERVER = "203.0.113.10";
    public static final String DEFAULTSIP_USERNAME = "";
    public static final String PREF_SIPUSERARRAY = "sipuserarray";
    public static final String PREFSIP_PROF_UPDATE = "prof_update";
    public static final String DEFAULTSIP_PROF_UPDATE ="";
    public static final String PREF_SIPARRAY = "siparray";
    /**
     * Defaults such as "0" and "No" are text, not numbers or booleans, so code that needs a number
     * or a flag must parse them or compare them as strings.
     */
    public static final String DEFAULT_SIPARRAY = "0";
    public static final String PREFSIP_OFFSET = "offset";
    /**
     * The only constant here that is not a String, so it can be used as a number without parsing.
     */
    public static final int DEFAULTSIP_OFFSET =0;
    /**
     * Some key strings contain spaces; the exact text, spaces included, is what every user of the
     * constant passes along, so editing it changes all those uses at once.
     */
    public static final String PREF_DYNAMIC_TABLE ="dynamic table name" ;
    public static final String PREF_SERVICE_START = "check service start or not";
    public static final String PREF_SERVICE_STATUS = "service_status";
    public static final String PREF_CALLING_CARD_NAME = "calling_card_name";
    public static final String PREF_CALLING_CARD_PREFIX = "calling_card_prefix";
    public static final String PREF_CALLING_CARD_PIN_OPTION = "calling_card_pin_option";
    public static final String PREF_CALLING_CARD_PIN_NUMBER = "calling_card_pin_number";
    public static final String PREF_CALLING_CARD_PAUSE_BEFORE_PIN = "calling_card_pause_before_pin";
    public static final String PREF_CALLING_CARD_PAUSE_BEFORE_NUMBER = "calling_card_pause_before_number";
    public static final String PREF_CALLING_CARD_ACCESS_NUMBER = "calling_card_access_number";
    public static final String DEFAULT_DYNAMIC_TABLE = "allcontact";
    public static final String PREFSIP_SERVER = "server";
    public static final String PREFSIP_USERNAME = "username";
    public static final String PREF_COUNTY_STRCODE = "string country code";
    public static final String DEFAULT_COUNTY_STRCODE="0";
    public static final String DEFAULT_SIPPINDING = "No";
    public static final String DEFAULT_SERVICE_STATUS = "";
    public static final String DEFAULT_SERVICE_START = "0";
}
