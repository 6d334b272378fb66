/*
 * Listens for call-changed broadcasts and reads the call session they carry. When that session
 * reports the disconnected state, it calls setBalanceAPICall on the shared GlobalClass instance
 * with "yes".
 */
package com.calrevel.mobiledialer.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calrevel.mobiledialer.api.GlobalClass;
import com.calrevel.mobiledialer.api.SipCallSession;

public class DynamicCallState extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println("call state");
        System.out.println("call state intent "+intent);

        // Broadcasts with any other action are ignored.
        if("com.calrevel.mobiledialer.service.CALL_CHANGED".equals(intent.getAction())) {
            // Expects a SipCallSession parcelable under the call_info key.
            SipCallSession callInfo = intent.getParcelableExtra("call_info");

            int callState = callInfo.getCallState();
            System.out.println("call_state :: "+callState);

            // Only the disconnected state leads to the balance update; every other state is just
            // logged.
            if (callState == SipCallSession.InvState.DISCONNECTED){
                GlobalClass.getInstance().setBalanceAPICall(context,"yes");
            }
        }
    }
}
