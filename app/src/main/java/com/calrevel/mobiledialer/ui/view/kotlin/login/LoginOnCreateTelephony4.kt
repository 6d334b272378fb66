/*
 * Singleton function object that returns the telephony system service obtained from the supplied
 * Context.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.content.Context
import android.telephony.TelephonyManager

internal object LoginOnCreateTelephony4 : Function1<Context, TelephonyManager> {
    override fun invoke(context: Context): TelephonyManager {
        // The non-null cast turns a missing service into an exception instead of returning null.
        return context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }
}
