/*
 * Shows the app's name and version and offers a logout action in the options menu. onCreateView
 * must run first: it creates the progress dialog and the preference helper that the menu and
 * logout code use with `!!`. Choosing the logout item builds a JSON body from the stored sign-up
 * credentials and asks for confirmation. On confirmation, and only when a network is available,
 * postLogout sends it. A reply with code "200" clears the login flag, unregisters the SIP account
 * by broadcast, wipes the registration preferences and accounts, and restarts the app at Login
 * with the old task cleared.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.menucontent

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog
import com.calrevel.mobiledialer.CrashApplicationClass
import com.calrevel.mobiledialer.MainActivity
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.api.SipProfile
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.ui.view.kotlin.login.Login
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection

import dmax.dialog.SpotsDialog

import org.json.JSONException
import org.json.JSONObject

/**
 * Also registered as a click listener, but onClick matches no view IDs, so clicks have no effect.
 */
class AboutApp : Fragment(), View.OnClickListener {
    //Volley Tag
    val TAG = AboutApp::class.java.simpleName

    /**
     * Created in onCreateView; calling hideDialog before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var spotDialog: SpotsDialog
    lateinit var rootv: View
    /**
     * Stays null until onCreateView, so the menu and logout paths throw if they run before the
     * view exists.
     */
    private var pref: PrefManager? = null

    /**
     * Name of the shared-preferences file that deleteUserFromPref empties on logout.
     */
    val WIZARD_PREF_NAME = "Register Preference"

    lateinit var mToolbarIcon: ImageView
    lateinit var mToolbarMessage: TextView
    lateinit var txtAppVersion: TextView
    lateinit var txtAppName: TextView

    private fun hideDialog() {
        spotDialog.dismiss()
    }

    private fun showDialog() {
        spotDialog.show()
    }

    /**
     * commit() writes synchronously, so the file is empty before the account rows are deleted;
     * null selection arguments delete every row under SipProfile.ACCOUNT_URI.
     */
    fun deleteUserFromPref() {
        activity!!.getSharedPreferences(WIZARD_PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit()
        activity!!.contentResolver.delete(SipProfile.ACCOUNT_URI, null, null)
    }

    /**
     * The broadcast always goes out and the keypad digits are reset; local data is wiped and Login
     * started only when quit is true. Any exception is caught and ignored, so steps after a
     * throwing one are skipped.
     */
    fun disconnect(quit: Boolean) {
        try {
            val intent = Intent("com.calrevel.mobiledialer.service.ACTION_OUTGOING_UNREGISTER")
            intent.putExtra("outgoing_activity", ComponentName(activity, MainActivity::class.java))
            activity!!.sendBroadcast(intent)
            pref!!.setKeyDigitsOnTextWatcher("")
            if (quit) {
                deleteUserFromPref()
                val intent1 = Intent(activity, Login::class.java)
                // setFlags replaces any earlier flags, and addFlags then adds the rest; CLEAR_TASK
                // only takes effect together with NEW_TASK, so the back stack is emptied and Login
                // becomes its only screen.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent1)
                activity!!.finish()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * The default context is read at call time and is null once the fragment is detached.
     */
    fun displayMessage(toastString: String, context: Context? = activity) {
        Toast.makeText(context, toastString, Toast.LENGTH_LONG).show()
    }

    override fun onClick(view: View?) {
        when (view!!.getId()) {
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Drops items the activity already added, so only menu_main is shown.
        menu!!.clear()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            inflater!!.inflate(R.menu.menu_main, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Without this the fragment receives none of the options-menu callbacks below.
        setHasOptionsMenu(true)


        rootv = inflater!!.inflate(R.layout.about_app, container, false)
        spotDialog = SpotsDialog(activity, R.style.CustomSpotDialog)

        txtAppVersion = rootv.findViewById<TextView>(R.id.txtAppVersion)
        txtAppName = rootv.findViewById<TextView>(R.id.txtAppName)

        val termservice: String = "<u>" + resources.getString(R.string.termsandservice) + "</u>"
        val fquestion: String = "<u>" + resources.getString(R.string.faq_about) + "</u>"

        pref = PrefManager(activity)
        var pInfo: PackageInfo? = null
        try {
            // Flags 0 request no extra package details; versionName comes from the manifest. For
            // example, "2.1" is displayed as "Version: 2.1".
            pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }


        val version = pInfo!!.versionName

        txtAppVersion.text = "Version: " + version

        return rootv
    }

    override fun onOptionsItemSelected(menuItem: MenuItem?): Boolean {

        // Only logout1 is handled here; every other item falls through to the superclass.
        when (menuItem!!.getItemId()) {
            R.id.logout1 -> {

                menuItem.setVisible(true)

                val signupFormvalues: HashMap<String, String>
                // A key missing from the map yields null, and org.json's put with a null value
                // removes that key, so the body sent then lacks that field.
                signupFormvalues = pref!!.getSignUpCredential()

                val id: String? = signupFormvalues.get("id")
                val number: String? = signupFormvalues.get("number")
                val deviceId: String? = signupFormvalues.get("device_id")
                val token: String? = signupFormvalues.get("token")

                var apiReqParam = APIReqParam()

                // The body is built when the item is selected and captured by the positive-button
                // lambda. Credentials changed while the dialog is open are therefore not sent.
                var params = JSONObject()

                params.put(apiReqParam.ID, id)
                params.put(apiReqParam.USERNAME, number)
                params.put(apiReqParam.MobileType, "Android")
                params.put(apiReqParam.DEVICE_ID, deviceId)
                params.put(apiReqParam.TOKEN, token)


                var dialog = AwesomeSuccessDialog(activity!!)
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

                dialog.setPositiveButtonClick {
                    // When no network is reported, the dialog's positive button sends nothing and
                    // shows no message.
                    if (GlobalClass.getInstance().isNetworkAvailable(activity) == true) {
                        postLogout("/login/logout", params, {})
                    }
                }
                dialog.setNegativeButtonClick {
                    dialog.setCancelable(true)
                }
                dialog.show()
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        menu!!.clear()

        // The menu is rebuilt each time it is prepared, whatever onCreateOptionsMenu added, and
        // the logout item is forced visible.
        activity!!.getMenuInflater().inflate(R.menu.menu_main, menu)
        menu!!.findItem(R.id.logout1).setVisible(true)
        super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()


    }

    //**************** Network Call For Logout ***************************************
    fun postLogout(path: String, params: JSONObject, completionHandler: (JSONObject?) -> Unit) {

        var apiReqParam = APIReqParam()
        // The reply may come after the user has left the screen and the fragment has no activity
        // any more; its message is shown with the activity the request was sent from.
        val activity = activity!!

        // The URL is BASE_URL followed by path, for example BASE_URL + "/login/logout".
        val req = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + path, params,

                Response.Listener { response ->

                    Log.d(TAG, "/post request OK! Response: " + response)


                    try {
                        // getString throws JSONException when a key is absent; the catch only
                        // prints, so completionHandler is then never called.
                        val message: String = response.getString(apiReqParam.SUCCESS)
                        var status: String = response.getString(apiReqParam.RESPONSECODE)
                        // org.json's getString coerces a numeric 200 to "200", so both a string
                        // and a number pass this check.
                        if (status == "200") {
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            pref!!.setLoggedIn(false)
                            // Only when remember-me is off is setRememberme called with empty
                            // strings; with it on, the stored values are left alone.
                            if (pref!!.rememberme == false) pref!!.setRememberme(false, "", "")
                            // Passing true also clears the registration data, opens Login and
                            // finishes the activity.
                            disconnect(true)
                        } else {
                            val message: String = response.getString(apiReqParam.ERROR)
                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                        }
                        // Runs after both the success and the error-code branches.
                        completionHandler(response)

                    } catch (e: JSONException) {

                        val message = "Request for SMS error : " + e.message
                        println(message)

                    }
                },

                Response.ErrorListener { error: VolleyError ->

                    VolleyLog.e(TAG, "/post request fail! Error: ${error.message}")

                    // networkResponse is null for failures with no HTTP reply, such as timeouts;
                    // then only the dialog is hidden and the handler gets null.
                    error?.networkResponse?.run {

                        if (data != null) {

                            val statuscode = error.networkResponse.statusCode
                            // The raw body is decoded as UTF-8. A body of {"error":"Invalid
                            // token"} shows "Invalid token", while a non-JSON body shows no
                            // message.
                            val responsestring = String(error.networkResponse.data, Charsets.UTF_8)

                            val errorobj = trimMessage(responsestring,"error")
                            if(errorobj != null){
                                displayMessage(errorobj, activity)
                            }
                        }

                    }
                    hideDialog()
                    completionHandler(null)
                }
        ) {

            // Each request carries a JSON content type and the x-auth-token value from
            // URLCollection.
            override fun getHeaders(): MutableMap<String, String> {

                var headers = HashMap<String, String>()
                headers.put("Content-Type", "application/json")
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return headers
            }
        }

        // Queued under TAG, so requests can be cancelled by that tag. If getInstance() returns
        // null, the request is never sent and no listener runs.
        CrashApplicationClass.getInstance()?.addToRequestQueue(req, TAG)

    }
    /**
     * Returns the value at key. It returns null when the text is not a JSON object or the key is
     * missing; a non-string value comes back as its string form.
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

}
