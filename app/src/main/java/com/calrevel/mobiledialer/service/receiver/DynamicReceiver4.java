package com.calrevel.mobiledialer.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calrevel.mobiledialer.service.SipService;

/**
 * Hands the SIP service the broadcasts it listens to while it runs: register again, unregister,
 * and the network coming back.
 */
public class DynamicReceiver4 extends BroadcastReceiver {

    protected final SipService service;

    public DynamicReceiver4(SipService service) {
        this.service = service;
    }

    /**
     * Before API 5 no broadcast can be told apart as the initial sticky one.
     */
    public boolean compatIsInitialStickyBroadcast(Intent intent) {
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (SipService.ACTION_SIP_CONNECTION.equals(action)) {
            service.registerAccounts();
        } else if (SipService.ACTION_OUTGOING_UNREGISTER.equals(action)) {
            service.unregisterAccounts();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && !compatIsInitialStickyBroadcast(intent)) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                service.registerAccounts();
            }
        }
    }
}
