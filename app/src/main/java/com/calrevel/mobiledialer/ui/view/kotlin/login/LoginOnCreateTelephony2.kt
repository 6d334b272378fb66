/*
 * Singleton Function1 that maps a Context to its TelephonyManager through a system service lookup.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.content.Context
import android.telephony.TelephonyManager

internal object LoginOnCreateTelephony2 : Function1<Context, TelephonyManager> {
    override fun invoke(context: Context): TelephonyManager {
        // The non-null cast throws rather than passing a null service back to the caller.
        return context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }
}
