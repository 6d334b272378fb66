/*
 * Function object that accepts a nullable JSON object, including null, and does nothing with it.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

import org.json.JSONObject

internal object LoginOnEditorActionJsonHandler : Function1<JSONObject?, Unit> {
    override fun invoke(json: JSONObject?) {
    }

}
