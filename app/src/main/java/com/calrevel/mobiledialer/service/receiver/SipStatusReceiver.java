/*
 * Turns SIP registration broadcasts into a snackbar on MainActivity. The activity must first be
 * handed in through setMainActivityHandler, and broadcasts that come before that, or after null is
 * set, are dropped.
 */
package com.calrevel.mobiledialer.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrevel.mobiledialer.MainActivity;
import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.service.SipService;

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
        if (mainActivity == null) {
            return;
        }
        // A missing EXTRA_REGISTERED extra counts as false, so it shows the disconnected message
        // with a close action.
        if (intent.getBooleanExtra(SipService.EXTRA_REGISTERED, false)) {
            mainActivity.showSnackbar(mainActivity, R.string.sip_connected, R.string.ok, null);
        } else {
            mainActivity.showSnackbar(mainActivity, R.string.sip_disconnected, R.string.close, null);
        }
    }
}
