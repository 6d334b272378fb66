/*
 * Maps a preference screen type code to its title and XML resources, and after the screen is built
 * sends the user to the matching activity. Callers pass one of the TYPE constants. The two
 * resource getters return 0 for other codes, and afterBuildPrefsForType does nothing for them. On
 * phones each type starts its activity at once. On tablets the list preference is found by key and
 * given an intent.
 */
package com.calrevel.mobiledialer.ui.prefs;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.ui.view.java.option.Codecs;
import com.calrevel.mobiledialer.ui.view.java.option.PrefsLoadFragment;
import com.calrevel.mobiledialer.ui.view.java.option.Recording;
import com.calrevel.mobiledialer.ui.view.kotlin.CallRateList;

public class PrefsLogic {
    public static final String EXTRA_PREFERENCE_TYPE = "preference_type";
    public static final int TYPE_MEDIA = 0;
    public static final int TYPE_RATE_LIST = 600;
    public static final int TYPE_RECORDING = 200;
    private static final String MEDIA_CODEC_LIST_KEY = "codecs_list";
    private static final String RECORDING_LIST = "recording_list";
    private static final String CALL_RATE_LIST = "callrate_list";

    /**
     * The tablet check for recording and media uses a fresh PrefsLoadFragment, while the rate list
     * asks the GlobalClass singleton.
     */
    public static void afterBuildPrefsForType(Context context, IPreferenceHelper prefs, int type) {
        GlobalClass _global = GlobalClass.getInstance();
        switch (type) {
            case TYPE_RECORDING:
                System.out.print("Type Recording");
                PrefsLoadFragment errorFrag = new PrefsLoadFragment();
                if (!errorFrag.isTablet(context)) {
                    Intent myMsgIntent = new Intent(context, Recording.class);
                    // Clear-task together with new-task makes Recording the root of a fresh task,
                    // dropping the activities that were in it. New-task is needed when the context
                    // is not an Activity.
                    myMsgIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myMsgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myMsgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(myMsgIntent);
                } else {

                    // The inflated XML for this type must define this key, otherwise
                    // findPreference returns null and setIntent throws.
                    Preference pref = prefs.findPreference(RECORDING_LIST);
                    Intent in = new Intent(context, Recording.class);
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // With the intent attached, Recording opens only when the preference is
                    // tapped.
                    pref.setIntent(in);
                }
                break;
            case TYPE_RATE_LIST:
                System.out.print("Type ratelist");
                PrefsLoadFragment errorFrg = new PrefsLoadFragment();
                if (!_global.isTablet(context)) {
                    Intent myMsgIntent = new Intent(context, CallRateList.class);
                    context.startActivity(myMsgIntent);
                } else {

                    Preference pref = prefs.findPreference(CALL_RATE_LIST);
                    Intent in = new Intent(context, CallRateList.class);
                    // Unlike recording, the tablet path both starts the activity now and attaches
                    // the intent for later taps.
                    context.startActivity(in);
                    pref.setIntent(in);
                }
                break;
            case TYPE_MEDIA:
                System.out.print("Type Media");
                PrefsLoadFragment errorFragm = new PrefsLoadFragment();
                if (!errorFragm.isTablet(context)) {
                    Intent i = new Intent(context, Codecs.class);
                    context.startActivity(i);
                } else {
                    Preference pref = prefs.findPreference(MEDIA_CODEC_LIST_KEY);
                    Intent in = new Intent(context, Codecs.class);
                    context.startActivity(in);
                    pref.setIntent(in);
                }
                break;
        }
    }

    /**
     * The rate list has no title here, so type 600 gives 0, the same as an unknown code.
     */
    public static int getTitleResourceForType(int type) {
        switch (type) {
            case TYPE_RECORDING:
                return R.string.recording_title;
            case TYPE_MEDIA:
                return R.string.prefs_media;
            default:
                return 0;
        }
    }

    /**
     * Only codes 0, 200 and 600 map to an XML screen, and any other code gives 0.
     */
    public static int getXmlResourceForType(int type) {
        switch (type) {
            case TYPE_RECORDING:
                return R.xml.pref_recording;
            case TYPE_RATE_LIST:
                return R.xml.pref_rate_listing;
            case TYPE_MEDIA:
                return R.xml.pref_media;
            default:
                return 0;
        }
    }
}
