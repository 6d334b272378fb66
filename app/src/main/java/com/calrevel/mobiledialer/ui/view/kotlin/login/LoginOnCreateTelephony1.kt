/*
 * Stateless singleton function that looks up the telephony system service for the given Context.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.content.Context
import android.telephony.TelephonyManager

internal object LoginOnCreateTelephony1 : Function1<Context, TelephonyManager> {
    override fun invoke(context: Context): TelephonyManager {
        // The lookup runs again on each call; a null result makes this non-null cast throw.
        return context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }
}
