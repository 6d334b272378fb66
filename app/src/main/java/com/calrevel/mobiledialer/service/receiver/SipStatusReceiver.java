package com.calrevel.mobiledialer.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrevel.mobiledialer.MainActivity;

/**
 * Shows the SIP account's state on the home screen.
 */
public class SipStatusReceiver extends BroadcastReceiver {

    private MainActivity mainActivity;

    public void setMainActivityHandler(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
