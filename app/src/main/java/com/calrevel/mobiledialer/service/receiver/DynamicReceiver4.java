package com.calrevel.mobiledialer.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrevel.mobiledialer.service.SipService;

/**
 * Hands the SIP service the broadcasts it listens to while it runs.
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
    }
}
