/*
 * Singleton function value that returns the TelephonyManager found by a system service lookup on
 * the given Context.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.content.Context
import android.telephony.TelephonyManager

internal object LoginPermissionResultTelephony3 : Function1<Context, TelephonyManager> {
    public override fun invoke(context: Context): TelephonyManager {
        // A null service fails at this non-null cast rather than being returned.
        return context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }

}
