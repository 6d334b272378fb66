package com.calrevel.mobiledialer.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Places a call through another way than the SIP account: the phone's own dialer.
 */
public class CallHandlerPlugin {

    public interface OnLoadListener {
        void onLoad(CallHandlerPlugin ch);
    }

    private final Context context;
    private String number;
    private PendingIntent intent;

    public CallHandlerPlugin(Context context) {
        this.context = context;
    }

    /**
     * Prepares the call to the number, then tells the listener.
     */
    public void loadFrom(Long accountId, String number, OnLoadListener listener) {
        this.number = number;
        Intent call = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent = PendingIntent.getActivity(context, 0, call, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        listener.onLoad(this);
    }

    /**
     * The number the dialer will call, which the SIP service must then not take over.
     */
    public String getNextExcludeTelNumber() {
        return number;
    }

    public PendingIntent getIntent() {
        return intent;
    }
}
