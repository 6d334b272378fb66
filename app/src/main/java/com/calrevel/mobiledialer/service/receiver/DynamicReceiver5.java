/*
 * Receiver variant for Eclair and later that answers the sticky-broadcast check with the
 * platform's own isInitialStickyBroadcast and ignores the passed intent.
 */
package com.calrevel.mobiledialer.service.receiver;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;

import com.calrevel.mobiledialer.service.SipService;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class DynamicReceiver5 extends DynamicReceiver4 {

	public DynamicReceiver5(SipService service) {
		super(service);
	}

	@Override
	public boolean compatIsInitialStickyBroadcast(Intent rec) {
		return isInitialStickyBroadcast();
	}
	
}
