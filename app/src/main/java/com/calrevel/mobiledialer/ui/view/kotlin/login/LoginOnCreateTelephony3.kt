/*
 * Stateless function value that resolves the TelephonyManager from whatever Context it is given.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.content.Context
import android.telephony.TelephonyManager

internal object LoginOnCreateTelephony3 : Function1<Context, TelephonyManager> {
    override fun invoke(context: Context): TelephonyManager {
        // No result is cached, so every call asks the Context again; a null lookup throws here.
        return context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }
}
