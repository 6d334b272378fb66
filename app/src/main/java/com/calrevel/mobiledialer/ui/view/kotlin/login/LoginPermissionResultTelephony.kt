/*
 * Stateless Function1 that fetches the TelephonyManager through the Context passed to each call.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.content.Context
import android.telephony.TelephonyManager

internal object LoginPermissionResultTelephony : Function1<Context, TelephonyManager> {
    public override fun invoke(context: Context): TelephonyManager {
        // Each call looks the service up afresh; a null lookup fails at this non-null cast.
        return context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }
}
