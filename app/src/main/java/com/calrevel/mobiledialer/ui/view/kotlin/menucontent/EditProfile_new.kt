/*
 * A fragment screen that loads the signed-in account's first name, last name, number and email
 * from the server into four text fields, lets the user check and post edits back, and offers
 * logout from the options menu. onCreateView reads the id, token, device id and number from the
 * stored sign-up credentials into fields. getProfile, updateProfile and the logout body all read
 * those fields, so onCreateView must run before any of them. Both profile requests post to
 * "account/profile" through the application's Volley queue and show a SpotsDialog while pending.
 * Each profile request hands the reply to its callback, or null when Volley reports an error.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.menucontent

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.calrevel.mobiledialer.CrashApplicationClass
import com.calrevel.mobiledialer.MainActivity
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.api.SipProfile
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.ui.view.java.model.Boast
import com.calrevel.mobiledialer.ui.view.kotlin.login.Login
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection
import com.calrevel.mobiledialer.utils.PreferencesProviderWrapper

import dmax.dialog.SpotsDialog

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements OnClickListener so that init can bind both the Submit and Reset buttons to the single
 * onClick below.
 */
class EditProfile_new : Fragment(), View.OnClickListener {

    val TAG = EditProfile_new::class.java.simpleName
    private lateinit var ctx: Context
    private var rootv: View? = null
    private var btnEpSubmit: Button? = null
    private var btnEpreset: Button? = null
    private var etEPFirstName: EditText? = null
    private var etEPLastName: EditText? = null
    private var etEPEmailId: EditText? = null
    private var etEPMoNo: EditText? = null
    private var apiReqParams: APIReqParam? = null
    private var spotDialog: SpotsDialog? = null
    private var pref: PrefManager? = null
    private val EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"
    private var firstName: String? = null
    private var lastName: String? = null
    private var number: String? = null
    private var email: String? = null
    private var gc: GlobalClass? = null
    /**
     * Set in onCreateView from PrefManager; the keys "id", "token", "device_id" and "number" fill
     * vId, vToken, vDeviceID and username.
     */
    private lateinit var signUpCredential: java.util.HashMap<String, String>
    private var vId: String? = null
    private var vToken: String? = null
    private var vDeviceID: String? = null
    private var username: String? = null
    private var prefProviderWrapper: PreferencesProviderWrapper? = null
    private var mainAct: MainActivity? = null
    /**
     * Name of the SharedPreferences file that deleteUserFromPref empties.
     */
    val WIZARD_PREF_NAME = "Register Preference"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * The isShowing check makes a repeated hide a no-op. spotDialog is only created in
     * onCreateView, so calling this earlier throws.
     */
    private fun hideDialog() {
        if (spotDialog!!.isShowing) {
            spotDialog!!.dismiss()
        }
    }
    /**
     * The isShowing check keeps a second request from showing the dialog twice. The first reply to
     * arrive hides it for both.
     */
    private fun showDialog() {
        if (!spotDialog!!.isShowing) {
            spotDialog!!.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first drops items added by the activity or other fragments, so only menu_main's
        // items remain.
        menu!!.clear()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            inflater!!.inflate(R.menu.menu_main, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        // Forces the logout item visible each time the menu is prepared, whatever menu_main sets
        // by default.
        menu!!.findItem(R.id.logout1).isVisible = true

        super.onPrepareOptionsMenu(menu)
    }


    /**
     * Only the logout item is handled here. It builds a body from the credential fields and passes
     * it to MainActivity.showLogoutDialog, which this method does not send itself. With org.json,
     * a null credential value removes that key from the body instead of writing null.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId
        if (id == R.id.logout1) {
            item.isVisible = true

            var jsonObj = JSONObject()
            jsonObj.put(apiReqParams!!.ID, vId)
            jsonObj.put(apiReqParams!!.USERNAME, username)
            jsonObj.put(apiReqParams!!.MobileType, apiReqParams!!.ANDROID)
            jsonObj.put(apiReqParams!!.DEVICE_ID, vDeviceID)
            jsonObj.put(apiReqParams!!.TOKEN, vToken)

            mainAct!!.showLogoutDialog(context, jsonObj)

            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The order matters: ctx must be set before the dialog and PrefManager are built, and init
        // needs rootv already inflated because it looks views up inside it.
        setHasOptionsMenu(true)
        rootv = inflater!!.inflate(R.layout.edit_profile_new, container, false)
        ctx = activity
        spotDialog = SpotsDialog(ctx, R.style.CustomSpotDialog)
        pref = PrefManager(ctx)
        gc = GlobalClass.getInstance()
        apiReqParams = APIReqParam()
        prefProviderWrapper = PreferencesProviderWrapper(ctx)
        mainAct = MainActivity()
        init()

        // The credentials are read before getProfile because its body needs vId and vToken.
        signUpCredential = pref!!.signUpCredential
        vId = signUpCredential.get("id")
        vToken = signUpCredential.get("token")
        vDeviceID = signUpCredential.get("device_id")
        username = signUpCredential.get("number")

        // Without a network no request is made, and the fields keep whatever the layout gave them.
        if (gc!!.isNetworkAvailable(ctx)) {
            activity.let {
                gc!!.hideKeypad(activity)
            }
            // The callback is empty because onResponse already fills the fields.
            getProfile() {
            }
        } else {
            Boast.makeText(ctx, resources.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()
        }

        return rootv
    }

    /**
     * Posts the account id, a list of wanted fields and the token. On a "200" code it copies the
     * four values into both the member strings and the fields. All four getString calls run before
     * any setText, so if one key is missing the JSONException leaves every field unchanged. The
     * callback gets the reply whatever its code, and null only from the error listener.
     */
    fun getProfile(completionHandler: (data: JSONObject?) -> Unit) {
        showDialog()
        val jsonObject = JSONObject()
        jsonObject.put(apiReqParams!!.ID, vId)
        // The wanted fields go as one comma-separated string, not as a JSON array.
        jsonObject.put(apiReqParams!!.OBJECT_PARAMS, "first_name,last_name,number,email")
        jsonObject.put(apiReqParams!!.TOKEN, vToken)
        var sendGetProfile = object : JsonObjectRequest(
            Request.Method.POST,
            URLCollection.obj.BASE_URL + "account/profile",
            jsonObject,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {
                    Log.d(TAG, "/post GetProfile request OK! Response: " + response)
                    hideDialog()
                    try {
                        // getString turns any JSON value into text, so a numeric 200 and the
                        // string "200" both match.
                        if (response!!.getString(apiReqParams!!.RESPONSECODE).equals("200")) {
                            firstName = response!!.getString(apiReqParams!!.FIRSTNAME)
                            lastName = response!!.getString(apiReqParams!!.LASTNAME)
                            number = response!!.getString(apiReqParams!!.NUMBER)
                            email = response!!.getString(apiReqParams!!.EMAIL)
                            etEPFirstName!!.setText(firstName)
                            etEPLastName!!.setText(lastName)
                            etEPEmailId!!.setText(email)
                            etEPMoNo!!.setText(number)
                        }
                    } catch (e: JSONException) {
                        Log.d(TAG, "GetProfile JsonError " + e.message)
                    }

                    completionHandler(response)
                }
            },
            object : Response.ErrorListener {
                // A 401 with a body shows an alert with the trimmed "error" text, even if that
                // text is null. Other statuses with a body show the text only when it is non-null.
                // With no body nothing is shown, but the dialog is still hidden and the callback
                // gets null.
                override fun onErrorResponse(error: VolleyError) {
                    hideDialog()
                    VolleyLog.e(TAG, "/post GetProfile request fail! Error: " + error.message)
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        if (networkResponse.statusCode == 401) {
                            val err =
                                gc!!.trimMessage(String(networkResponse.data), "error")
                            mainAct!!.showAlertDialog(err, ctx)
                        } else {
                            val err =
                                gc!!.trimMessage(String(networkResponse.data), "error")
                            if (err != null) {
                                gc!!.displayMessage(ctx, err)
                            }
                        }
                    }

                    completionHandler(null)
                }
            }
        ) {
            // Overrides Volley's default empty header map to send the content type and the
            // x-auth-token.
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                params.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return params
            }

        }
        // Adding request to volley request queue
        (CrashApplicationClass.getInstance())?.addToRequestQueue(sendGetProfile, TAG)
    }

    /**
     * Must run after rootv is inflated, since every lookup goes through rootv.
     */
    fun init() {
        etEPFirstName = rootv!!.findViewById(R.id.ePfFirstName) as EditText?
        etEPLastName = rootv!!.findViewById(R.id.ePfLastName) as EditText?
        etEPEmailId = rootv!!.findViewById(R.id.ePfEmail) as EditText?
        etEPMoNo = rootv!!.findViewById(R.id.ePfMobileNum) as EditText?
        btnEpSubmit = rootv!!.findViewById(R.id.pfBtnSubmit) as Button?
        btnEpreset = rootv!!.findViewById(R.id.pfBtnReset) as Button?

        btnEpSubmit!!.setOnClickListener(this)
        btnEpreset!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.pfBtnSubmit ->
                if (isValid()) {
                    activity.let {
                        gc!!.hideKeypad(activity)

                    }
                    if (gc!!.isNetworkAvailable(ctx)) {
                        val firstName = etEPFirstName!!.text.toString()
                        val lastName = etEPLastName!!.text.toString()
                        val emailId = etEPEmailId!!.text.toString()
                        val monoNumber = etEPMoNo!!.text.toString()

                        // The four edited values become a JSONObject, which updateProfile nests as
                        // a string.
                        var parameter = java.util.HashMap<String, String>()
                        parameter.put(apiReqParams!!.FIRSTNAME, firstName)
                        parameter.put(apiReqParams!!.LASTNAME, lastName)
                        parameter.put(apiReqParams!!.NUMBER, monoNumber)
                        parameter.put(apiReqParams!!.EMAIL, emailId)

                        updateProfile(JSONObject(parameter)) {}

                    } else {
                        Boast.makeText(ctx, resources.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()
                    }
                }
            // Reset clears the first name, last name and email fields, but leaves the mobile
            // number field as it is.
            R.id.pfBtnReset -> {
                etEPFirstName!!.setText("")
                etEPLastName!!.setText("")
                etEPEmailId!!.setText("")
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure. For example, first "A" with an
     * empty last name sets the last-name error and clears the first-name error. The email branches
     * clear the first-name and last-name errors. The mobile branch and the success branch clear no
     * errors. The mobile number is only checked for being empty.
     */
    fun isValid(): Boolean {
        var result: Boolean
        if (etEPFirstName!!.text.toString().length == 0) {
            etEPFirstName!!.error = resources.getString(R.string.err_blank_fname)
            result = false
        } else if (etEPLastName!!.text.toString().length == 0) {
            etEPLastName!!.error = resources.getString(R.string.err_blank_lname)
            etEPFirstName!!.error = null
            result = false
        } else if (etEPEmailId!!.text.toString().length == 0) {
            etEPEmailId!!.error = resources.getString(R.string.err_blank_email)
            etEPFirstName!!.error = null
            etEPLastName!!.error = null
            result = false
        } else if (!etEPEmailId!!.text.toString().matches(EMAIL_PATTERN.toRegex())) {
            etEPEmailId!!.error = resources.getString(R.string.should_proper_email)
            etEPFirstName!!.error = null
            etEPLastName!!.error = null
            result = false
        } else if (etEPMoNo!!.text.toString().length == 0) {
            etEPMoNo!!.error = resources.getString(R.string.err_blank_mono)
            result = false
        } else {
            result = true
        }
        return result
    }

    /**
     * Posts params to BASE_URL plus path. On a "200" code it shows the success text and marks the
     * user logged out. It then sets "has_been_quit", calls disconnect(true) and starts Login. Any
     * other code shows the ERROR text. A JSONException skips completionHandler entirely.
     */
    fun postLogout(
        path: String,
        params: JSONObject,
        completionHandler: (data: JSONObject?) -> Unit
    ) {
        var apiParams = APIReqParam()

        var jsObjRequest = object : JsonObjectRequest(
            Request.Method.POST,
            URLCollection.obj.BASE_URL + path,
            params,
            Response.Listener<JSONObject> { response ->
                Log.d(TAG, "/post request OK! Response: " + response)
                try {
                    // SUCCESS is read before the code check; a reply without it, such as an error
                    // reply, gives an empty message.
                    val successMessage = response.optString(apiParams.SUCCESS)
                    if (response.getString(apiParams.RESPONSECODE).equals("200")) {
                        Toast.makeText(activity, successMessage, Toast.LENGTH_LONG).show()
                        pref!!.setLoggedIn(false)
                        prefProviderWrapper!!.setPreferenceBooleanValue(
                            "has_been_quit",
                            true
                        )
                        // disconnect(true) sends the unregister broadcast and wipes the stored
                        // register file and accounts before Login opens.
                        disconnect(true)
                        val i = Intent(ctx, Login::class.java)
                        startActivity(i)
                        activity.finish()
                    } else {
                        val msg = response.getString(apiParams.ERROR)
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                    }
                    completionHandler(response)
                } catch (e: JSONException) {
                    println("Request for SMS error : " + e.message)
                }
            },
            Response.ErrorListener { error ->
                VolleyLog.e(TAG, "/post request fail! Error: " + error.message)

                // Unlike the profile requests, there is no separate 401 branch here: any error
                // body with a non-null trimmed message is just displayed.
                val networkResponse = error.networkResponse
                if (networkResponse != null && networkResponse.data != null) {
                    val err = gc!!.trimMessage(String(networkResponse.data), "error")
                    if (err != null) {
                        gc!!.displayMessage(ctx, err)
                    }
                }
                hideDialog()
                completionHandler(null)

            }) {
            // Here Content-Type is the literal "application/json", while the profile requests use
            // URLCollection's CONTENT_TYPE.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("Content-Type", "application/json")
                params.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)

                return params
            }
        }
        // Adding request to volley request queue
        CrashApplicationClass.getInstance()?.addToRequestQueue(jsObjRequest, TAG)
    }

    fun deleteUserFromPref() {
        // commit() writes synchronously, so the file is cleared before the account rows are deleted.
        val pref = this.activity.getSharedPreferences(WIZARD_PREF_NAME, Context.MODE_PRIVATE)
        pref.edit().clear().commit()
        // Passing no selection and no arguments makes the delete cover every row under
        // ACCOUNT_URI.
        this.activity.getContentResolver().delete(SipProfile.ACCOUNT_URI, null, null)
    }

    /**
     * Sends an unregister broadcast carrying the MainActivity component as "outgoing_activity".
     * When quit is true, it also clears stored data and opens Login as a fresh task. Any
     * exception, such as one from a detached fragment whose activity is null, is swallowed, so
     * this method never throws.
     */
    fun disconnect(quit: Boolean) {
        try {
            var intent = Intent("com.calrevel.mobiledialer.service.ACTION_OUTGOING_UNREGISTER")
            intent.putExtra(
                "outgoing_activity",
                ComponentName(activity, MainActivity::class.java)
            )
            activity.sendBroadcast(intent)
            if (quit) {
                this.deleteUserFromPref()
                var i = Intent(activity, Login::class.java)
                // Assigning flags replaces any earlier flags, and addFlags then ORs CLEAR_TOP in.
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                this.startActivity(i)
                this.getActivity().finish()
            }

        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Same endpoint as getProfile, but with action "update" and the edited values. SUCCESS is read
     * before the code check, so a reply without it throws and skips the "200" branch even when the
     * code is 200. The callback gets the reply after any JSON error, and null from the error
     * listener.
     */
    fun updateProfile(jsonParams: JSONObject, completionHandler: (data: JSONObject?) -> Unit) {

        showDialog()

        val jsonObject = JSONObject()
        jsonObject.put(apiReqParams!!.ID, vId)
        // The edits are sent as a string holding JSON, not as a nested object.
        jsonObject.put(apiReqParams!!.OBJECT_UPDATE_PARAMS, jsonParams.toString())
        jsonObject.put(apiReqParams!!.ACTION, "update")
        jsonObject.put(apiReqParams!!.TOKEN, vToken)

        var updateProfile = object : JsonObjectRequest(
            Request.Method.POST,
            URLCollection.obj.BASE_URL + "account/profile",
            jsonObject,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {
                    Log.d(TAG, "/post UpdateProfile request OK! Response: " + response)

                    hideDialog()
                    try {
                        val msg = response!!.getString(apiReqParams!!.SUCCESS)

                        if (response!!.getString(apiReqParams!!.RESPONSECODE).equals("200")) {
                            Boast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                            // These values are read from the fields when the reply arrives, so any
                            // edits made while the request was pending are what gets stored.
                            var first_name = etEPFirstName!!.text.toString()
                            var last_name = etEPLastName!!.text.toString()
                            var email = etEPEmailId!!.text.toString()
                            var number = etEPMoNo!!.text.toString()
                            pref!!.updatedcredential(first_name, last_name, email, number)

                        }
                    } catch (e: JSONException) {
                        Log.d(TAG, "UpdateProfile JsonError " + e.message)
                    }
                    completionHandler(response)
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    hideDialog()
                    VolleyLog.e(TAG, "/post UpdateProfile request fail! Error: " + error.message)
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        // A 401 reply goes to showAlertDialog on a newly built MainActivity. Other
                        // error bodies are shown only when the trimmed message is non-null.
                        if (networkResponse.statusCode == 401) {
                            val err =
                                gc!!.trimMessage(String(networkResponse.data), "error")
                            MainActivity().showAlertDialog(err, ctx)
                        } else {
                            val err =
                                gc!!.trimMessage(String(networkResponse.data), "error")
                            if (err != null) {
                                gc!!.displayMessage(ctx, err)
                            }
                        }

                    }
                    completionHandler(null)
                }
            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                params.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return params
            }

        }
        // Adding request to volley request queue
        (CrashApplicationClass.getInstance())?.addToRequestQueue(updateProfile, TAG)
    }
}
