/*
 * Log-in activity: onCreate wires the fields and links, refills remembered credentials, stores the
 * country name from the SIM or network, reads the device id once READ_PHONE_STATE is held, and
 * preloads the country and currency lists. The login button or the keyboard's Done action checks
 * both fields and posts them with the device id. A 200 reply saves the credential, the SIP account
 * and the remember-me choice, then opens MainActivity. A 202 reply stores what the OTP screen
 * needs and opens it. The device id has to be stored before login, because requestLogin reads it
 * back from PrefManager.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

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
import com.calrevel.mobiledialer.api.SipUri
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.models.CountryList
import com.calrevel.mobiledialer.models.CurrencyList
import com.calrevel.mobiledialer.ui.view.kotlin.callingcard.GoBack
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection
import com.calrevel.mobiledialer.utils.PreferencesProviderWrapper

import dmax.dialog.SpotsDialog

import org.json.JSONObject

import java.util.Locale

/**
 * The log-in screen: number and password. An account whose number is not verified yet goes to the
 * OTP screen first. The device id comes from the phone once READ_PHONE_STATE is granted.
 */
class Login : AppCompatActivity(), View.OnClickListener {
    private val TAG = Login::class.java.simpleName
    /**
     * The request code checked in onRequestPermissionsResult; results with any other code are
     * ignored.
     */
    private val PERMISSION_REQUEST_CODE = 1

    private lateinit var eNumber: EditText
    private lateinit var ePassword: EditText
    private lateinit var chkRemember: CheckBox

    /**
     * These are set at the start of onCreate, before any listener or callback can run.
     */
    private var pref: PrefManager? = null
    private var gc: GlobalClass? = null
    private var apiReqParams: APIReqParam? = null
    private var spotDialog: SpotsDialog? = null
    private var ctx: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        ctx = this
        gc = GlobalClass.getInstance()
        pref = PrefManager(applicationContext)
        apiReqParams = APIReqParam()
        spotDialog = SpotsDialog(ctx, R.style.CustomSpotDialog)

        eNumber = findViewById(R.id.eNumber) as EditText
        ePassword = findViewById(R.id.ePassword) as EditText
        chkRemember = findViewById(R.id.chkRemember) as CheckBox
        (findViewById(R.id.btnLogin) as Button).setOnClickListener(this)
        findViewById<View>(R.id.tvForgotPassword).setOnClickListener(this)
        findViewById<View>(R.id.tvForgotByPhone).setOnClickListener(this)
        findViewById<View>(R.id.tvSignUp).setOnClickListener(this)
        findViewById<View>(R.id.tvCallingCard).setOnClickListener(this)
        // Returning false lets the default handling of the action run as well; onEditorAction's
        // own result is not used here.
        ePassword.setOnEditorActionListener { _: TextView?, actionId: Int, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onEditorAction()
            }
            false
        }

        // Remembered credentials fill both fields and tick the box; the stored map uses the keys
        // "username" and "pass".
        if (pref!!.getRememberme()) {
            val remembered = pref!!.getRememberData()
            eNumber.setText(remembered["username"])
            ePassword.setText(remembered["pass"])
            chkRemember.isChecked = true
        }

        // The country of the SIM, or of the network without one, preselects the country when the
        // password is reset by phone number.
        var iso = LoginOnCreateTelephony1(this).simCountryIso
        // A null or empty SIM country falls back to the network's; if both are empty, the stored
        // country name is not touched.
        if (iso.isNullOrEmpty()) {
            iso = LoginOnCreateTelephony2(this).networkCountryIso
        }
        if (!iso.isNullOrEmpty()) {
            // Locale with an empty language and the two-letter code gives an English country name,
            // e.g. "in" gives "India".
            pref!!.setCountryName(Locale("", iso).getDisplayCountry(Locale.ENGLISH))
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // With the permission already held, the id is stored now, before any login, since
            // requestLogin reads it back from PrefManager.
            pref!!.setKEY_DeviceId(LoginOnCreateTelephony3(this).deviceId)
            // The phone's own number fills the field only when remember-me left it empty.
            if (eNumber.text.isEmpty()) {
                eNumber.setText(LoginOnCreateTelephony4(this).line1Number)
            }
        } else {
            requestPermission()
        }

        // The lists load only when a network is up at creation; nothing here retries them later.
        if (gc!!.isNetworkAvailable(ctx)) {
            requestList("signup/get_country_list/") { items ->
                val countries = arrayListOf(CountryList("-1", "Country", ""))
                items.forEach { countries.add(CountryList(it.getString("id"), it.getString("value"), it.getString("countrycode"))) }
                gc!!.setCountryList(ctx, countries)
            }
            requestList("signup/get_currency_list/") { items ->
                gc!!.setCurrencyList(ctx, ArrayList(items.map { CurrencyList(it.getString("id"), it.getString("currencyName")) }))
            }
        }
    }

    private fun requestPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before Marshmallow the permission is granted at install time.
            pref!!.setKEY_DeviceId(RequestPermissionTelephony(this).deviceId)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), PERMISSION_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, since exactly one permission was requested; an empty
        // result array, as on a cancelled request, changes nothing.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pref!!.setKEY_DeviceId(LoginPermissionResultTelephony(this).deviceId)
            if (eNumber.text.isEmpty()) {
                eNumber.setText(LoginPermissionResultTelephony3(this).line1Number)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Validation runs before the network check, so blank fields are flagged even when
            // offline.
            R.id.btnLogin -> if (isValid()) {
                if (gc!!.isNetworkAvailable(ctx)) {
                    requestLogin(LoginOnClickJsonHandler)
                } else {
                    gc!!.displayMessage(ctx, resources.getString(R.string.err_network))
                }
            }
            R.id.tvForgotPassword -> startActivity(Intent(this, ForgotPassword_new::class.java))
            R.id.tvForgotByPhone -> startActivity(Intent(this, ForgotPassword_old::class.java))
            R.id.tvSignUp -> startActivity(Intent(this, SignUp::class.java))
            R.id.tvCallingCard -> startActivity(Intent(this, GoBack::class.java))
        }
    }

    /**
     * The same path as the login button with its own completion handler; it returns false in every
     * case.
     */
    fun onEditorAction(): Boolean {
        if (isValid()) {
            if (gc!!.isNetworkAvailable(ctx)) {
                requestLogin(LoginOnEditorActionJsonHandler)
            } else {
                gc!!.displayMessage(ctx, resources.getString(R.string.err_network))
            }
        }
        return false
    }

    /**
     * Both fields must be filled in.
     */
    private fun isValid(): Boolean {
        // The number is trimmed before the blank check but the password is not, so a password made
        // of spaces passes.
        if (eNumber.text.toString().trim().isEmpty()) {
            eNumber.error = resources.getString(R.string.err_blank_mono)
            return false
        }
        if (ePassword.text.toString().isEmpty()) {
            ePassword.error = resources.getString(R.string.err_blank_password)
            return false
        }
        return true
    }

    /**
     * Logs in. On "200" the account is stored as the OTP screens store it and the home screen
     * opens; on "202" the number still has to be verified with the OTP just sent.
     */
    fun requestLogin(completionHandler: (JSONObject?) -> Unit) {
        // The progress dialog shown here is dismissed in both listeners, before any result is
        // handled.
        spotDialog!!.show()
        gc!!.hideKeypad(this)
        val number = eNumber.text.toString().trim()
        val password = ePassword.text.toString()
        // If the permission was refused, no id was stored, and the value is sent just as
        // PrefManager returns it.
        val deviceId = pref!!.getKEY_DeviceId()

        val params = JSONObject()
        params.put(apiReqParams!!.USERNAME, number)
        params.put(apiReqParams!!.PASSWORD, password)
        params.put(apiReqParams!!.MobileType, apiReqParams!!.ANDROID)
        params.put(apiReqParams!!.DEVICE_ID, deviceId)

        val jsObjRequest = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + "login",
                params, Response.Listener<JSONObject> { response ->
            Log.d(TAG, "/post request Login! Response: $response")
            spotDialog!!.dismiss()
            // A code other than "200" or "202" changes no state and only reaches the completion
            // handler.
            val code = response.getString(apiReqParams!!.RESPONSECODE)
            if (code == "200") {
                // The SIP password comes from the nested object under DIR_PARAMS, not the top
                // level, and it is the one stored in both the credential and the SIP account.
                val sipPassword = response.getJSONObject(apiReqParams!!.DIR_PARAMS).getString(apiReqParams!!.PASSWORD)
                pref!!.setSignUpCredential(response.getString(apiReqParams!!.NUMBER), response.getString(apiReqParams!!.FIRSTNAME),
                        response.getString(apiReqParams!!.LASTNAME), sipPassword, response.getString(apiReqParams!!.TOKEN),
                        response.getString(apiReqParams!!.EMAIL), response.getString(apiReqParams!!.DISPLAY_BALANCE),
                        response.getString(apiReqParams!!.ID), deviceId, response.getString(apiReqParams!!.COMPANY_NAME),
                        response.getString("postal_code"), response.getString("city"), response.getString("country_id"))
                pref!!.setCurrency(response.getString(apiReqParams!!.CURRENCY_CODE))
                pref!!.setLoggedIn(true)
                // The box's state is passed whether ticked or not, together with the typed number
                // and password rather than the reply's number.
                pref!!.setRememberme(chkRemember.isChecked, number, password)
                saveAccount(response.getString(apiReqParams!!.NUMBER), sipPassword)
                gc!!.setIsCallEnded(ctx, "true")
                val main = Intent(applicationContext, MainActivity::class.java)
                // FLAG_ACTIVITY_CLEAR_TOP reuses a running MainActivity's place in the stack, and
                // finish removes this screen.
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(main)
                finish()
            } else if (code == "202") {
                // The typed number and password and the reply's OTP number are stored for the OTP
                // screen; this activity stays open beneath it.
                pref!!.setKeySignUpNumber(number)
                pref!!.setKeyPassword(password)
                pref!!.setKey_OTPNUMBER(response.getString(apiReqParams!!.OTP_NUMBER))
                gc!!.displayMessage(ctx, response.getString(apiReqParams!!.SUCCESS))
                startActivity(Intent(this@Login, Otpverificationlogin::class.java))
            }
            // The handler runs after the branches above, so on "200" it runs after finish has been
            // called.
            completionHandler(response)
        }, Response.ErrorListener { error: VolleyError ->
            VolleyLog.e(TAG, "/post request fail! Error: ${error.message}")
            spotDialog!!.dismiss()
            val networkResponse = error.networkResponse
            // With no network response, as on a timeout, nothing is shown, but the handler still
            // gets null.
            if (networkResponse != null && networkResponse.data != null) {
                val message = gc!!.trimMessage(String(networkResponse.data, Charsets.UTF_8), "error")
                if (message != null) {
                    gc!!.displayMessage(ctx, message)
                }
            }
            completionHandler(null)
        }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return headers
            }
        }
        CrashApplicationClass.getInstance()?.addToRequestQueue(jsObjRequest, TAG)
    }

    /**
     * Stores the user's SIP account in place of any earlier one and starts the SIP service.
     */
    private fun saveAccount(number: String, sipPassword: String) {
        val account = SipProfile()
        // For number 5551234 on server S, acc_id is <sip:E@S>, with E the result of
        // SipUri.encodeUser, while reg_uri and the only proxy are sip:S.
        val server = URLCollection.obj.SERVER_SIP_IP.trim()
        account.display_name = number
        account.username = number
        account.acc_id = "<sip:" + SipUri.encodeUser(number) + "@" + server + ">"
        account.reg_uri = "sip:$server"
        account.proxies = arrayOf(account.reg_uri)
        account.realm = "*"
        account.data = sipPassword
        account.scheme = "Digest"
        account.datatype = 0
        account.transport = 1
        account.wizard = "BASIC"
        // The delete has no selection, so it targets every row of ACCOUNT_URI before the insert.
        contentResolver.delete(SipProfile.ACCOUNT_URI, null, null)
        contentResolver.insert(SipProfile.ACCOUNT_URI, account.dbContentValues)
        PreferencesProviderWrapper(this).setPreferenceBooleanValue("has_been_quit", false)

        val intent = Intent("com.calrevel.mobiledialer.service.SipService")
        // setPackage makes the action intent explicit, which startService requires from Android
        // 5.0 on.
        intent.setPackage(URLCollection.obj.PACKAGE_NAME)
        intent.putExtra("outgoing_activity", ComponentName(this, Login::class.java))
        startService(intent)
    }

    /**
     * Loads the country or currency list that sign-up, the password reset and the profile pick
     * from, and hands its items to store. The country list starts with the "Country" entry that
     * stands for none chosen.
     */
    private fun requestList(path: String, store: (List<JSONObject>) -> Unit) {
        // Both lists are fetched by a POST with an empty JSON object as body.
        val request = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + path, JSONObject(),
                Response.Listener<JSONObject> { response ->
            val items = ArrayList<JSONObject>()
            // Every reply value that is a JSON object becomes one item, in key iteration order;
            // plain values are skipped.
            val keys = response.keys()
            while (keys.hasNext()) {
                (response.opt(keys.next()) as? JSONObject)?.let { items.add(it) }
            }
            // store runs only on success; on failure the error is only logged, and the list in
            // GlobalClass is not set.
            store(items)
        }, Response.ErrorListener { error -> VolleyLog.e(TAG, "$path failed: ${error.message}") }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return headers
            }
        }
        // If getInstance() returns null, the safe call skips queueing and the request is never
        // sent.
        CrashApplicationClass.getInstance()?.addToRequestQueue(request, TAG)
    }
}
