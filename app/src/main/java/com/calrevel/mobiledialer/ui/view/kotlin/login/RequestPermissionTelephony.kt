/*
 * Stateless function object that resolves the telephony system service for any supplied Context.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.content.Context
import android.telephony.TelephonyManager

internal object RequestPermissionTelephony : Function1<Context, TelephonyManager> {
    public override fun invoke(context: Context): TelephonyManager {
        // Nothing is cached between calls; the non-null cast throws if the service lookup yields
        // null.
        return context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }

}
