package com.calrevel.mobiledialer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the user's SIP account registered and places calls.
 */
public class SipService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
