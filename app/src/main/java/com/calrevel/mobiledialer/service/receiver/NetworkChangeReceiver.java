/*
 * Sends the app's own ACTION_SIP_CONNECTION broadcast on each connectivity change that leaves a
 * connected active network, so the SIP service's receiver can register the accounts again.
 */
package com.calrevel.mobiledialer.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calrevel.mobiledialer.service.SipService;

/**
 * Registers the SIP account again when the network comes back, by asking the SIP service.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network means none is up; then nothing is sent.
        if (info != null && info.isConnected()) {
            Intent register = new Intent(SipService.ACTION_SIP_CONNECTION);
            // Setting the package delivers the broadcast only to receivers inside this app.
            register.setPackage(context.getPackageName());
            context.sendBroadcast(register);
        }
    }
}
