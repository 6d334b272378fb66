/*
 * Callback taking a nullable JSON object that does nothing with it.
 */
package com.calrevel.mobiledialer

import org.json.JSONObject

internal object CustomReferDialogOnClickCallback : (JSONObject?) -> Unit {
    override fun invoke(p1: JSONObject?) {

    }
}
