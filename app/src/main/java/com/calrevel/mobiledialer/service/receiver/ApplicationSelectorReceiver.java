/*
 * Saves which app the user picked, for example from a chooser, as the invite app name, by reading
 * the package from a ComponentName extra and storing that app's label through PrefManager.
 */
package com.calrevel.mobiledialer.service.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calrevel.mobiledialer.helper.PrefManager;

import java.util.Objects;

public class ApplicationSelectorReceiver extends BroadcastReceiver {

    /**
     * Stores the label of the application chosen by the user as the invite app name.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Every extra is tried in turn, so if several hold a ComponentName, the last one processed
        // is the one left in the preferences; with no extras at all, requireNonNull throws before
        // the loop.
        for (String key : Objects.requireNonNull(intent.getExtras()).keySet())
        {
            try {
                // An extra that is not a ComponentName throws here and is caught below, so that
                // key is skipped and the loop goes on.
                ComponentName componentInfo = (ComponentName) intent.getExtras().get(key);
                PackageManager pm = context.getPackageManager();
                assert componentInfo != null;

                String activityInfo = (String) pm.getApplicationLabel(pm.getApplicationInfo(componentInfo.getPackageName(), PackageManager.GET_META_DATA));
                Log.i("Selected Application Name",activityInfo);
                new PrefManager(context).setInviteAppName(activityInfo);
                System.out.println("Selected Application Name" + activityInfo);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

    }
}
