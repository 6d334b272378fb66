/*
 * Runs a fragment screen where a signed-in user changes the account password, and where the
 * options menu offers logout. onCreateView inflates the layout, creates the preference helpers,
 * the progress dialog and the global object, and wires the three password fields. Submit runs
 * validateInputs, then posts a JSON body built from the stored sign-up credentials; on a "200"
 * reply the new password goes into preferences and into the stored SIP account row before a
 * connection broadcast is sent. Logout asks for confirmation, posts to the logout path, and on
 * success wipes local account data and restarts at Login. The response listeners read fields set
 * earlier: pref, gc, spotDialog and newpass.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.menucontent

import android.app.AlertDialog
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure
import com.calrevel.mobiledialer.CrashApplicationClass
import com.calrevel.mobiledialer.MainActivity
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.api.SipProfile
import com.calrevel.mobiledialer.db.DBProvider
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.ui.view.java.fontstyle.MyTextViewOpenSemiLongEditText
import com.calrevel.mobiledialer.ui.view.kotlin.login.Login
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection
import com.calrevel.mobiledialer.utils.PreferencesProviderWrapper

import dmax.dialog.SpotsDialog

import org.json.JSONException
import org.json.JSONObject

import java.util.HashMap
import kotlin.text.Charsets

class ChangePassword : Fragment(), View.OnClickListener {
    lateinit var btnSubmit: Button
    lateinit var btnReset: Button
    lateinit var edt_old_pass: EditText
    lateinit var edt_new_pass: EditText
    lateinit var edt_conf_new_pass: EditText
    /**
     * Log tag for both requests; it is also the tag given to the request queue with each request.
     */
    val TAG = ChangePassword::class.java.getSimpleName()
    /**
     * Declared but never assigned in the code shown, so reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var credential: HashMap<String, String>
    lateinit var mToolbarMessage: TextView
    lateinit var mToolbarIcon: ImageView
    lateinit var spotDialog: SpotsDialog
    /**
     * Set in onClick just before the request is sent and read again inside the success listener.
     * It must stay a field because the listener runs later, off this call's stack.
     */
    lateinit var newpass: String
    /**
     * pref, prefProviderWrapper and gc are created in onCreateView; every use goes through !!, so
     * none of the methods below may run before onCreateView.
     */
    private var pref: PrefManager? = null
    lateinit var act: ChangePassword
    lateinit var OLDPASSWORD: String
    private var prefProviderWrapper: PreferencesProviderWrapper? = null
    private var gc: GlobalClass? = null
    lateinit var rootv: View
    lateinit var showpassword: CheckBox
    lateinit var showimgnewpass: ToggleButton
    private val THIS_FILE = "Change Password"
    /**
     * Name of the SharedPreferences file that deleteUserFromPref wipes on logout.
     */
    val WIZARD_PREF_NAME = "Register Preference"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Declares that this fragment contributes options-menu items; without it
        // onCreateOptionsMenu and onPrepareOptionsMenu are not called for it.
        setHasOptionsMenu(true)
    }

    /**
     * Hides the soft keyboard for whichever view has focus. When nothing has focus the window
     * token is unavailable, so the method does nothing.
     */
    private fun hideKeyboard() {
        // Check if no view has focus:
        var view = activity!!.getCurrentFocus()
        if (view != null) {
            val inputManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view!!.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Reports true only when a network exists and is connected or connecting; a null
     * activeNetworkInfo, meaning no network at all, gives false.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    /**
     * Broadcasts the outgoing-unregister action naming MainActivity and clears the stored digits.
     * When quit is true it also wipes local account data and starts Login as a fresh task, so the
     * user cannot navigate back into the signed-in screens. Exceptions are caught and ignored, so
     * a failure part way leaves only the steps already done.
     */
    fun disconnect(quit: Boolean) {
        try {
            val service = Intent("com.calrevel.mobiledialer.service.ACTION_OUTGOING_UNREGISTER")

            service.putExtra("outgoing_activity", ComponentName(activity!!, MainActivity::class.java))
            activity!!.sendBroadcast(service)
            pref!!.setKeyDigitsOnTextWatcher("")
            if (quit) {
                deleteUserFromPref()
                val intent = Intent(activity, Login::class.java)
                // CLEAR_TASK together with NEW_TASK replaces the whole back stack with the Login
                // activity; finish then closes the current activity as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)

                activity!!.finish()

            }
        } catch (e: Exception) {
        }

    }

    /**
     * Removes the saved preferences under WIZARD_PREF_NAME and deletes the SIP account rows with
     * no selection, which leaves no stored account. commit writes synchronously, so the data is
     * gone before Login starts.
     */
    fun deleteUserFromPref() {
        val preferences =
            activity!!.getSharedPreferences(WIZARD_PREF_NAME, Context.MODE_PRIVATE)
        preferences.edit().clear().commit()
        activity!!.getContentResolver().delete(SipProfile.ACCOUNT_URI, null, null)
    }

    /**
     * Handles only the logout item; any other item goes to the superclass, and true is returned
     * once the logout dialog is shown.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.getItemId() == R.id.logout1) {
            item!!.setVisible(true)
            // The request body is built now, before the dialog appears, and the positive-button
            // closure captures it. The credentials sent are therefore those stored when the item
            // was tapped.
            val userauthenticated = pref!!.getSignUpCredential()
            val id = userauthenticated["id"]
            val username = userauthenticated["number"]
            val deviceid = userauthenticated["device_id"]
            val token = userauthenticated["token"]
            val params = APIReqParam()
            val body = JSONObject()
            body.put(params.ID, id)
            body.put(params.USERNAME, username)
            body.put(params.MobileType, "Android")
            body.put(params.DEVICE_ID, deviceid)
            body.put(params.TOKEN, token)

            val dialog = AwesomeSuccessDialog(activity)
            dialog.setTitle("")
            dialog.setMessage(R.string.logoutmessage)
            dialog.setColoredCircle(R.color.toolbar_blue)
            dialog.setDialogIconAndColor(R.drawable.userdefault, R.color.white)
            dialog.setCancelable(true)
            dialog.setPositiveButtonText(getString(R.string.logout))
            dialog.setPositiveButtonbackgroundColor(R.color.toolbar_blue)
            dialog.setPositiveButtonTextColor(R.color.white)
            dialog.setNegativeButtonText(getString(R.string.cancel))
            dialog.setNegativeButtonbackgroundColor(R.color.toolbar_blue)
            dialog.setNegativeButtonTextColor(R.color.white)
            dialog.setPositiveButtonClick(object : Closure {
                override fun exec() {
                    //click
                    if (gc!!.isNetworkAvailable(activity!!)) {
                        // The completion lambda is empty; the logout outcome is handled entirely
                        // inside postLogout's listeners.
                        postLogout("/login/logout", body) { json ->

                        }
                    } else {
                        Toast.makeText(activity, R.string.network_not_available, Toast.LENGTH_SHORT).show()
                    }
                }
            })
            dialog.setNegativeButtonClick(object : Closure {
                override fun exec() {
                    // The cancel button only sets cancelable again and never dismisses the dialog
                    // itself.
                    dialog.setCancelable(true)

                }
            })
            dialog.show()

        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clears any items already in the menu before inflating, so menu_main's items are not
        // added twice when both the activity and this fragment inflate it.
        menu!!.clear()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            inflater!!.inflate(R.menu.menu_main, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }


    /**
     * Runs each time the menu is about to be shown. It rebuilds the menu from menu_main through
     * the activity's inflater and makes the logout item visible, whatever state an earlier
     * inflation left it in.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        menu!!.clear()
        activity!!.getMenuInflater().inflate(R.menu.menu_main, menu)
        menu.findItem(R.id.logout1).setVisible(true)
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Initialisation order matters: pref, gc and spotDialog must exist before initViews wires
        // listeners, because those listeners and the request code read them.
        setHasOptionsMenu(true)
        rootv = inflater!!.inflate(R.layout.activity_change_password, container, false)
        act = this
        prefProviderWrapper = PreferencesProviderWrapper(activity)
        spotDialog = SpotsDialog(activity, R.style.CustomSpotDialog);
        pref = PrefManager(activity)
        gc = GlobalClass.getInstance()
        initViews()
        return rootv
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.submit_changepass -> {
                // Reads the same newpassword view as edt_new_pass, but through the fragment's
                // view, which is non-null only after onCreateView has returned.
                newpass = (view!!.findViewById<View>(R.id.newpassword) as MyTextViewOpenSemiLongEditText).getText().toString()
                if (validateInputs()) {
                    hideKeyboard()
                    val userauthenticated = pref!!.getSignUpCredential()
                    val user_id = userauthenticated["id"]
                    val token = userauthenticated["token"]
                    val username = userauthenticated["number"]
                    // The old password sent to the server is the one saved in preferences, not the
                    // typed text. validateInputs has already required the typed text to equal it.
                    val OldPass = pref!!.getKeyPassword()
                    val params = APIReqParam()

                    val body = JSONObject()
                    body.put(params.ID, user_id)
                    body.put(params.USERNAME, username)
                    body.put(params.OLD_PASSWORD, OldPass)
                    body.put(params.PASSWORD, newpass)
                    body.put(params.ACTION, "password_change")
                    // Body keys come from APIReqParam constants; the action value
                    // "password_change" and the "accounts" value are sent as fixed strings.
                    body.put(params.TOKEN, token)
                    body.put(params.Accountspassword, "accounts")

                    if (gc!!.isNetworkAvailable(activity!!)) {
                        postChangePassword("account/profile", body) { json ->

                        }
                    } else {
                        Toast.makeText(activity, R.string.network_not_available, Toast.LENGTH_SHORT).show()

                    }
                }
            }
            else -> {
            }
        }
    }


    /**
     * The context defaults to the fragment's current activity. The request listeners pass the
     * activity captured when the request was sent.
     */
    fun displayMessage(toastString: String, context: Context? = activity) {
        Toast.makeText(context, toastString, Toast.LENGTH_LONG).show()
    }

    // a POST request
    fun postChangePassword(
        path: String,
        params: JSONObject,
        completionHandler: (json: JSONObject?) -> Unit
    ) {
        // The progress dialog stays up until either listener calls hideDialog.
        showDialog()
        // The reply may come after the user has left the screen and the fragment has no activity
        // any more; it is handled with the activity the request was sent from.
        val activity = activity!!
        val req_params = APIReqParam()
        println("Change password : URL: "+URLCollection.obj.BASE_URL + path)
        val req = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + path, params,
            Response.Listener<JSONObject> { response ->
                Log.d(TAG, "/post request Forgot Password! Response: $response")
                hideDialog()
                try {
                    // SUCCESS is read before RESPONSECODE, so a reply lacking the success key
                    // throws JSONException. The catch then shows the reply's "error" field, if it
                    // has one, and passes null to the handler, even when the reply carries a
                    // response code.
                    val successMessage = response.getString(req_params.SUCCESS)
                    val code = response.getString(req_params.RESPONSECODE)
                    println("responsecode" + code)
                    println("Change password : response " + response)
                    // The code is compared as a string; for example "201" or a missing success
                    // path goes to the else branch, which shows the reply's ERROR text.
                    if (code.equals(("200"))) {
                        println("Change password response: : "+response)
                        Toast.makeText(activity, successMessage, Toast.LENGTH_LONG).show()
                        // The new password is written to preferences first, so the next
                        // validateInputs compares the old-password field against it.
                        pref!!.setKeyPassword(newpass)
                        edt_old_pass.setText("")
                        edt_new_pass.setText("")
                        edt_conf_new_pass.setText("")
                        try {

                            // The loop keeps only the last row; with two stored accounts, account
                            // ends up as the profile built from the second row. The cursor is
                            // closed in finally even if building a profile throws.
                            var account: SipProfile? = null
                            val c = activity!!.getContentResolver().query(
                                SipProfile.ACCOUNT_URI,
                                null,
                                null,
                                null,
                                null
                            )
                            if (c != null) {
                                try {
                                    if (c.count > 0) {
                                        c.moveToFirst()
                                        do {
                                            account = SipProfile(c)

                                        } while (c.moveToNext())
                                    }
                                } catch (e: Exception) {

                                    Log.e("ChangePassword", "Error on looping over sip profiles", e)

                                } finally {
                                    c.close()
                                }
                            }
                            if (account != null) {

                                // The profile's data field takes the new password, and the row is
                                // updated through the id-specific URI; an account with id 3 is
                                // written at ACCOUNT_ID_URI_BASE with 3 appended.
                                account.data = newpass
                                activity!!.getContentResolver().update(
                                    ContentUris.withAppendedId(
                                        SipProfile.ACCOUNT_ID_URI_BASE, account.id
                                    ), account.getDbContentValues(),
                                    null, null
                                )
                                SipProfile.getProfileFromDbId(
                                    activity,
                                    account.id,
                                    DBProvider.ACCOUNT_FULL_PROJECTION
                                )
                            }


                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The online flag and "SipConnecting" status are set, and the broadcast is
                        // sent, only after the stored account already holds the new password.
                        gc!!.setIsOnline(true)
                        gc!!.setAccountStatus("SipConnecting")
                        val intent = Intent()
                        println("Broadcast Calling from ChangePassword 1")
                        intent.action = "com.calrevel.mobiledialer.sipconnectionbroadcast"
                        activity.sendBroadcast(intent)

                    } else {
                        val msg = response.getString(req_params.ERROR)
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                    }
                    // The handler receives the reply on both the "200" and the non-200 paths; only
                    // a JSON parse failure gives it null.
                    completionHandler(response)
                } catch (e: JSONException) {
                    println("Request for SMS error : " + e.message)
                    trimMessage(response.toString(), "error")?.let { displayMessage(it, activity) }
                    completionHandler(null)
                }
            }, Response.ErrorListener { error ->
                VolleyLog.e(TAG, "/post request fail! Error: " + error.message)
                // networkResponse is null when no HTTP reply arrived. Then no message is shown,
                // and the method only hides the dialog and passes null on.
                val networkResponse = error.networkResponse
                println("Change password : response Err" + networkResponse)
                if (networkResponse != null && networkResponse.data != null) {
                    when (networkResponse.statusCode) {
                        // A 401 status shows an account-inactive alert. Its OK button marks the
                        // user logged out, sets has_been_quit, and disconnects with quit set to
                        // true.
                        401 -> {
                            val builder = AlertDialog.Builder(activity).create()
                            builder.setTitle(R.string.account_inactive)

                            builder.setButton("OK", object : DialogInterface.OnClickListener
                            {
                                override fun onClick(dialog: DialogInterface, which: Int)
                                {

                                    pref!!.setLoggedIn(false)
                                    prefProviderWrapper!!.setPreferenceBooleanValue("has_been_quit", true)

                                    MainActivity().disconnect(true, activity!!)
                                }


                            })
                            builder.show()

                        }
                        else -> {
                            // For any other status the raw reply bytes are decoded as UTF-8 and
                            // parsed as JSON. Only a reply with an "error" string produces a
                            // toast.
                            val body: String
                            body = String(networkResponse.data, Charsets.UTF_8)
                            var message_err: String? = null
                            message_err = trimMessage(body, "error")
                            if (message_err != null)
                                displayMessage(message_err, activity)
                        }
                    }

                }
                hideDialog()
                completionHandler(null)
            }) {

            /**
             * Passing some request headers
             */
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                headers["x-auth-token"] = URLCollection.obj.XAUTH_TOKEN
                return headers
            }
        }
        req.retryPolicy = DefaultRetryPolicy(
            0,
            -1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        CrashApplicationClass.instance?.addToRequestQueue(req, TAG)

    }

    // a POST request
    fun postLogout(
        path: String,
        params: JSONObject,
        completionHandler: (json: JSONObject?) -> Unit

    ) {
        // As for the password change: a late reply is handled with the activity it was sent from.
        val activity = activity!!
        val req_params = APIReqParam()
        val req = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + path, params,
            Response.Listener<JSONObject> { response ->
                Log.d(TAG, "/post request OK! Response: $response")
                try {
                    val successMessage = response.getString(req_params.SUCCESS)
                    val code = response.getString(req_params.RESPONSECODE)

                    // On "200" the user is marked logged out. When remember-me is off, the saved
                    // remember-me credentials are reset to empty. has_been_quit is set before
                    // disconnect(true) wipes data and moves to Login.
                    if (code.equals(("200"))) {
                        Toast.makeText(activity, successMessage, Toast.LENGTH_LONG).show()
                        pref!!.setLoggedIn(false)
                        if (!pref!!.getRememberme())
                            pref!!.setRememberme(false, "", "")
                        prefProviderWrapper!!.setPreferenceBooleanValue("has_been_quit", true)
                        disconnect(true)
                    } else {
                        val msg = response.getString(req_params.ERROR)
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show()
                    }

                    // Not reached when the reply lacks the success or response-code keys. The
                    // catch below only prints, so in that case the handler is never called.
                    completionHandler(response)
                } catch (e: JSONException) {
                    println("Request for SMS error : " + e.message)
                }
            }, Response.ErrorListener { error ->
                VolleyLog.e(TAG, "/post request fail! Error: " + error.message)
                val networkResponse = error.networkResponse
                if (networkResponse != null && networkResponse.data != null) {
                    val body: String
                    body = String(networkResponse.data, Charsets.UTF_8)
                    var message_err: String? = null
                    message_err = trimMessage(body, "error")
                    if (message_err != null)
                        displayMessage(message_err, activity)
                }
                hideDialog()
                completionHandler(null)
            }) {

            /**
             * Passing some request headers
             */
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                headers["x-auth-token"] = URLCollection.obj.XAUTH_TOKEN
                return headers
            }
        }
        // Adding request to request queue
        CrashApplicationClass.instance?.addToRequestQueue(req, TAG)
    }

    /**
     * Parses json and returns the string under key, or null when the text is not a JSON object or
     * the key is missing. For example, {"error":"Invalid"} with key "error" gives "Invalid".
     */
    fun trimMessage(json: String, key: String): String? {
        var trimmedString: String? = null

        try {
            val obj = JSONObject(json)
            trimmedString = obj.getString(key)
        } catch (e: JSONException) {
            e.printStackTrace()
            return null
        }

        return trimmedString
    }

    /**
     * Dismisses only when showing and shows only when hidden, so repeated calls from several
     * listener paths do not dismiss or show twice.
     */
    private fun hideDialog() {
        if (spotDialog.isShowing)
            spotDialog.dismiss()
    }

    private fun showDialog() {
        if (!spotDialog.isShowing)
            spotDialog.show()
    }

    protected fun initViews() {
        edt_old_pass = rootv.findViewById<EditText>(R.id.oldpassword)
        edt_new_pass = rootv.findViewById<View>(R.id.newpassword) as EditText
        edt_conf_new_pass = rootv.findViewById<View>(R.id.confirmpassword) as EditText
        showpassword = rootv.findViewById<CheckBox>(R.id.chkshowpassword)
        // All three fields start masked. The checkbox switches all of them together between masked
        // and plain text.
        edt_old_pass.setTransformationMethod(PasswordTransformationMethod())
        edt_new_pass.setTransformationMethod(PasswordTransformationMethod())
        edt_conf_new_pass.setTransformationMethod(PasswordTransformationMethod())
        showpassword.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                edt_old_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                edt_new_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                edt_conf_new_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            } else {
                edt_old_pass.setTransformationMethod(PasswordTransformationMethod.getInstance())
                edt_new_pass.setTransformationMethod(PasswordTransformationMethod.getInstance())
                edt_conf_new_pass.setTransformationMethod(PasswordTransformationMethod.getInstance())
            }
            // Moves each cursor to the end of its text after the transformation change, so typing
            // continues after the last character.
            edt_old_pass.setSelection(edt_old_pass.getText().length);
            edt_new_pass.setSelection(edt_new_pass.getText().length);
            edt_conf_new_pass.setSelection(edt_conf_new_pass.getText().length);

        }
        btnSubmit = rootv.findViewById<View>(R.id.submit_changepass) as Button
        btnReset = rootv.findViewById<View>(R.id.reset) as Button
        btnSubmit.setOnClickListener(this)
        // Reset only clears the three fields; error markers already set by validateInputs stay
        // until the next validation.
        btnReset.setOnClickListener(View.OnClickListener {
            edt_old_pass.setText("")
            edt_new_pass.setText("")
            edt_conf_new_pass.setText("")
        })

    }


    private val Password_Pattern_MSG = "Password should have combination of Upper case letter and special characters"
    private val Password_special_character_err = "Please enter special character from this: ! - _ @ $ ( ) [ ] # % = + ^ *"
    /**
     * Matched against the whole new password, so every character must be a letter, a digit or one
     * of the listed punctuation marks. For example, "Pass word1" fails because of the space. The
     * pattern limits which characters may appear but does not require any particular one.
     */
    private val Password_str = "([A-Za-z0-9-*#%=+^!@\$_()\\[\\]]*)"

    /**
     * Checks run in a fixed order and stop at the first failure, which marks one field; later
     * branches clear errors on fields checked earlier. Example: old "abcdefgh" with new "abc"
     * fails the new-password length check. The typed old password is compared with the stored one
     * only after every format, match and confirmation check passes. An old password equal to the
     * new one is caught by the earlier equality branch, so the last branch never changes the
     * result.
     */
    protected fun validateInputs(): Boolean {
        var isAvailable = true
        val OldPass = pref!!.getKeyPassword()
        if (edt_old_pass.getText().toString().length == 0) {
            edt_old_pass.setError(resources.getString(R.string.ent_old_pass))
            isAvailable = false
        } else if (edt_old_pass.getText().toString().length < 8) {
            edt_old_pass.setError(resources.getString(R.string.ent_old_pass_len))
            isAvailable = false
        } else if (edt_new_pass.getText().toString().length == 0) {
            edt_old_pass.setError(null)
            edt_new_pass.setError(resources.getString(R.string.ent_new_pass))
            isAvailable = false
        } else if (edt_new_pass.getText().toString().length < 8) {
            edt_old_pass.setError(null)
            edt_new_pass.setError(resources.getString(R.string.ent_new_pass_len))
            isAvailable = false

        } else if (!Password_str.toRegex().matches(edt_new_pass.getText())) {
            edt_old_pass.setError(null)
            edt_new_pass.setError(resources.getString(R.string.passMsg))
            isAvailable = false



        }
        else if (edt_old_pass.getText().toString() == edt_new_pass.getText().toString()) {
            edt_old_pass.setError(null)
            edt_new_pass.setError(resources.getString(R.string.pass_should_notmatch))
            isAvailable = false
        } else if (edt_conf_new_pass.getText().toString().length == 0) {
            edt_old_pass.setError(null)
            edt_new_pass.setError(null)
            edt_conf_new_pass.setError(resources.getString(R.string.ent_conf_new_pass))
            isAvailable = false
        } else if (edt_new_pass.getText().toString() != edt_conf_new_pass.getText().toString()) {
            edt_old_pass.setError(null)
            edt_new_pass.setError(null)
            edt_conf_new_pass.setError(resources.getString(R.string.pass_should_newmatch))
            isAvailable = false
        } else if (edt_old_pass.getText().toString() != OldPass) {
            edt_new_pass.setError(null)
            edt_conf_new_pass.setError(null)
            edt_old_pass.setError(resources.getString(R.string.wrong_old_pass))
            isAvailable = false
        } else if (edt_old_pass.getText().toString() == edt_new_pass.getText().toString()) {
            edt_old_pass.setError(null)
            edt_conf_new_pass.setError(null)
            edt_new_pass.setError(resources.getString(R.string.old_new_not_same))
            isAvailable = false
        }

        return isAvailable
    }
}
