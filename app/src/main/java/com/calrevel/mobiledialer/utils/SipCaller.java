package com.calrevel.mobiledialer.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;

import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.api.ISipService;
import com.calrevel.mobiledialer.api.SipProfile;

/**
 * A screen's link to the SIP service, bound as ContactsFragment1 binds it: places calls with the
 * stored SIP account, one at a time (the call-ended flag is "false" while a call is under way).
 */
public class SipCaller implements ServiceConnection {

    private final Context context;
    private ISipService sipService;

    public SipCaller(Context context) {
        this.context = context;
        Intent serviceIntent = new Intent("com.calrevel.mobiledialer.service.SipService");
        serviceIntent.setPackage(context.getPackageName());
        context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
    }

    public void unbind() {
        context.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        sipService = ISipService.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        sipService = null;
    }

    /**
     * Hands the number to the SIP service; false when no call could be placed (no service yet, a
     * call still under way, or no account).
     */
    public boolean call(String number) {
        GlobalClass globalClass = GlobalClass.getInstance();
        if (sipService == null || number == null || !"true".equals(globalClass.getIsCallEnded(context))) {
            return false;
        }
        Cursor c = context.getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
        if (c == null) {
            return false;
        }
        SipProfile account = c.moveToFirst() ? new SipProfile(c) : null;
        c.close();
        if (account == null) {
            return false;
        }
        globalClass.setIsCallEnded(context, "false");
        try {
            sipService.makeCallWithOptions(number, (int) account.id, null);
            return true;
        } catch (RemoteException e) {
            globalClass.setIsCallEnded(context, "true");
            return false;
        }
    }
}
