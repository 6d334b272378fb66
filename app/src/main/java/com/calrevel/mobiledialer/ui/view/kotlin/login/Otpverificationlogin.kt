/*
 * Verifies a one-time code for a stored phone number, then logs the user in, creates or updates a
 * SIP account from the stored credentials, starts the SIP service and opens MainActivity. onCreate
 * loads the number, password and device id from PrefManager and starts a five-minute countdown;
 * the verify button posts the code to the otpsend endpoint, and on a "200" reply requestLogin
 * posts the credentials to the login endpoint. A successful login stores the profile in
 * PrefManager and calls saveAndFinish, which leads through saveAccount, setWizardId and
 * buildAccount to the content provider and then to startSipService. sUserName and sPassWord feed
 * both the login request and the SIP account, and all three network calls share one progress
 * dialog.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.app.Activity
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.calrevel.mobiledialer.CrashApplicationClass
import com.calrevel.mobiledialer.MainActivity
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.api.SipManager
import com.calrevel.mobiledialer.api.SipProfile
import com.calrevel.mobiledialer.api.SipUri
import com.calrevel.mobiledialer.db.DBProvider
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection
import com.calrevel.mobiledialer.utils.CustomDistribution
import com.calrevel.mobiledialer.utils.PreferencesProviderWrapper
import com.calrevel.mobiledialer.utils.PreferencesWrapper
import com.calrevel.mobiledialer.wizards.WizardIface
import com.calrevel.mobiledialer.wizards.WizardUtils

import dmax.dialog.SpotsDialog

import java.util.HashMap
import java.util.UUID
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

class Otpverificationlogin : AppCompatActivity() {
    /**
     * The tag comes from OtpVerfication's simple name, not this class, and is used both for
     * logging and for tagging Volley requests in the shared queue.
     */
    private val TAG = OtpVerfication::class.java.simpleName
    val CHOOSE_WIZARD = 0

    /**
     * With CHOOSE_WIZARD at 0, this and FINAL_ACTIVITY_CODE are both 1, so currentActivityCode
     * starts at 1 and onActivityResult forwards only codes above 1 to the wizard.
     */
    val MODIFY_FILTERS = CHOOSE_WIZARD + 1
    val FINAL_ACTIVITY_CODE = MODIFY_FILTERS
    var currentActivityCode = FINAL_ACTIVITY_CODE

    /**
     * Assigned in saveAccount, first from the database and then by buildAccount, before any field
     * of it is read.
     */
    private lateinit var account: SipProfile

    /**
     * Filled by setWizardId; saveAccount and onActivityResult dereference it with !!, so
     * setWizardId must have succeeded before either runs.
     */
    private var wizard: WizardIface? = null

    private var wizardId: String? = null
    /**
     * Created in saveAccount just before startSipService, which postStartSipService depends on
     * because it uses this wrapper with !!.
     */
    private var prefProviderWrapper: PreferencesProviderWrapper? = null

    lateinit var verifyOtpBtn: Button
    lateinit var resendBtn: Button
    lateinit var inputOtp: EditText
    lateinit var pref: PrefManager
    lateinit var signUpNumber: String
    /**
     * Set only from the resend reply and then saved to PrefManager.
     */
    lateinit var OTP_number: String
    lateinit var tvTimer: TextView

    private var sDialog: SpotsDialog? = null
    lateinit var resendTimer: CountDownTimer

    private var uName: EditText? = null
    private var size: Int? = null
    private var gc: GlobalClass? = null
    private var ctx: Context? = null
    private var sUserName: String? = null
    private var sPassWord: String? = null
    private var sNumber: String? = null
    private var sFirstName: String? = null
    private var sLastName: String? = null
    private var sToken: String? = null
    private var sId: String? = null
    private var sEmail: String? = null
    private var sBalance: String? = null
    private var deviceId: String? = null
    private var sCompanyName: String? = null
    private var sCurrencyCode: String? = null
    private var flagb: Boolean? = null
    private var apiReqParam: APIReqParam? = null
    private var apiRequest: APIReqParam? = null
    /**
     * Taken from the DIR_PARAMS object of the login reply and stored in prefs; the SIP account
     * uses sPassWord instead.
     */
    private var password:String? = null

    /**
     * Only when the profile uses RFC 5626 and has no instance id does it get a new random
     * "<urn:uuid:...>" value, so an existing id is kept; saveAccount calls this for new accounts
     * only.
     */
    private fun applyNewAccountDefault(account: SipProfile) {
        if (account.use_rfc5626 && TextUtils.isEmpty(account.rfc5626_instance_id)) {
            account.rfc5626_instance_id = "<urn:uuid:" + UUID.randomUUID().toString() + ">"
        }
    }

    /**
     * The null and isShowing checks make repeated calls harmless; requestLogin hides the dialog
     * twice on success.
     */
    private fun hideDialog() {
        if (sDialog != null) {
            if (sDialog!!.isShowing)
                sDialog!!.dismiss()
        }
    }

    /**
     * Runs on the StartSip thread after the service intent is sent. If the distribution shows a
     * first settings screen and "has_already_setup" is false, it opens the quick preferences
     * action in a new task, which that flag requires from a non-activity context; otherwise it
     * marks setup as done without showing anything.
     */
    private fun postStartSipService() {
        if (CustomDistribution.showFirstSettingScreen()) {
            if (!prefProviderWrapper!!.getPreferenceBooleanValue("has_already_setup", false)) {
                val intent = Intent("com.calrevel.mobiledialer.ui.action.PREFS_FAST")
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        } else {
            prefProviderWrapper!!.setPreferenceBooleanValue("has_already_setup", true)
        }
    }

    /**
     * Posts the number with action "resend_otp" to BASE_URL plus "/otpsend". On a "200" reply it
     * shows the server's success text, saves the new code in prefs and opens OtpVerfication.
     */
    private fun resendOtp(number: String) {
        showDialog()

        val params = HashMap<String, String>()
        params["number"] = number
        params["action"] = "resend_otp"

        val request = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + "/otpsend", JSONObject(params), Response.Listener { response ->
            hideDialog()
            Log.d(TAG, "/post request Forgot Password! Response: $response")
            try {
                val jsonResponse = JSONObject("$response")
                val success = jsonResponse.getString("success")
                // Read before response_code is checked, so a reply without "otp_number" throws
                // here and skips the toast, the saved code and the navigation.
                OTP_number =  response.getString("otp_number")
                val response_code = jsonResponse.getString("response_code")

                // response_code is compared as text; org.json's getString turns a numeric 200 into
                // "200", so either form matches.
                if (response_code == "200") {
                    Toast.makeText(applicationContext, success, Toast.LENGTH_LONG).show()
                    pref.setKey_OTPNUMBER(OTP_number)
                    val intent = Intent(this@Otpverificationlogin, OtpVerfication::class.java)
                    startActivity(intent)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            hideDialog()
            VolleyLog.e("Error: ", error.message)
            // A server message is shown only when the error carries a response body; timeouts and
            // connection failures just log and close the dialog.
            val networkResponse = error.networkResponse

            if (networkResponse != null && networkResponse.data != null) {
                val errorMessage = gc!!.trimMessage(String(networkResponse.data), "error")

                if (errorMessage != null) {
                    gc!!.displayMessage(applicationContext, errorMessage)
                }
            }
        }) {
            // Every request from this screen sends JSON with the shared x-auth-token header from
            // URLCollection.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                headers["x-auth-token"] = URLCollection.obj.XAUTH_TOKEN
                return headers
            }

        }
        CrashApplicationClass.getInstance()!!.addToRequestQueue(request, TAG)
    }

    private fun saveAccount() {
        saveAccount(wizardId)
    }

    /**
     * The row id comes from the "id" extra of the launching intent, defaulting to -1, and the
     * intent's "wizard" extra picks the wizard instance. The profile's wizard field, however, is
     * set from the wId argument, which can differ from the extra.
     */
    private fun saveAccount(wId: String?) {
        var needRestart = false

        val intent = intent

        val accountId = intent.getLongExtra("id", -1L)
        setWizardId(intent.getStringExtra("wizard"))

        account = SipProfile.getProfileFromDbId(this, accountId, DBProvider.ACCOUNT_FULL_PROJECTION)

        val prefWrapper = PreferencesWrapper(applicationContext)

        // buildAccount overwrites the loaded profile's identity, server and password fields with
        // the values read in onCreate.
        account = buildAccount(account)
        account.wizard = wId

        // An id of -1 marks a profile not yet in the database, so it is inserted; any other id
        // updates the existing row.
        if (account.id == -1L) {
            // New account: insert it and add the wizard's default filters
            prefWrapper.startEditing()
            wizard!!.setDefaultParams(prefWrapper)
            prefWrapper.endEditing()
            applyNewAccountDefault(account)
            val uri = contentResolver.insert(SipProfile.ACCOUNT_URI, account.dbContentValues)
            // The new row id must be known before the filters below, since each filter is linked
            // to it.
            account.id = ContentUris.parseId(uri)

            // Add new default filters
            val filters = wizard!!.getDefaultFilters(account)
            if (filters != null) {
                for (filter in filters) {
                    // The filter's account field is an Int, so the Long row id is narrowed here.
                    filter.account = account.id.toInt()
                    contentResolver.insert(SipManager.FILTER_URI, filter.dbContentValues)
                }
            }

            // Only a newly inserted account can trigger the restart broadcast; updates never do.
            needRestart = wizard!!.needRestart()
        } else {
            // Account exists, just update it
            prefWrapper.startEditing()
            wizard!!.setDefaultParams(prefWrapper)
            prefWrapper.endEditing()
            val uri = ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE,
                    account.id)
            contentResolver.update(uri, account.dbContentValues, null, null)
        }

        if (needRestart) {
            sendBroadcast(Intent("com.calrevel.mobiledialer.service.ACTION_SIP_REQUEST_RESTART"))
        }

        prefProviderWrapper = PreferencesProviderWrapper(this)
        // Cleared before the service starts so the service is not treated as quit.
        prefProviderWrapper!!.setPreferenceBooleanValue("has_been_quit", false)

        startSipService()
    }

    /**
     * Posts the number, the typed code and action "send_otp" to BASE_URL plus "otpsend/". On a
     * "200" reply it calls requestLogin with an empty handler, since navigation happens inside
     * requestLogin; any other code only closes the dialog.
     */
    private fun sendOtp(number: String, otpnumber: String) {
        showDialog()

        val params = HashMap<String, String>()
        params["number"] = number
        params["otp_number"] = otpnumber
        params["action"] = "send_otp"

        val request = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + "otpsend/", JSONObject(params), Response.Listener { response ->
            hideDialog()
            Log.d(TAG, "/post request Forgot Password! Response: $response")
            try {
                val jsonResponse = JSONObject("$response")
                val success = jsonResponse.getString("success")
                val response_code = jsonResponse.getString("response_code")

                if (response_code == "200") {
                    requestLogin { json ->

                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            hideDialog()
            VolleyLog.e("Error: ", error.message)
            val networkResponse = error.networkResponse

            if (networkResponse != null && networkResponse.data != null) {
                val errorMessage = gc!!.trimMessage(String(networkResponse.data), "error")

                if (errorMessage != null) {
                    gc!!.displayMessage(applicationContext, errorMessage)
                }
            }

        }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                headers["x-auth-token"] = URLCollection.obj.XAUTH_TOKEN
                return headers
            }

        }
        CrashApplicationClass.getInstance()!!.addToRequestQueue(request, TAG)
    }

    /**
     * Instantiates the wizard class found for wId and stores wId on success. An unknown id retries
     * with "BASIC", and a class that cannot be instantiated retries with "EXPERT". The guards
     * compare the current wizardId field, not wId, and return false when it already equals the
     * fallback.
     */
    private fun setWizardId(wId: String?): Boolean {
        val curWizard = WizardUtils
                .getWizardClass(wId)
        if (curWizard == null) {
            if (wizardId != "BASIC") {
                return setWizardId("BASIC")
            }
            return false
        }

        try {
            wizard = curWizard.classObject.newInstance() as WizardIface
        } catch (e1: IllegalAccessException) {
            com.calrevel.mobiledialer.utils.Log.e(TAG, "Can't access wizard class", e1)
            if (wizardId != "EXPERT") {
                return setWizardId("EXPERT")
            }
            return false
        } catch (e1: InstantiationException) {
            com.calrevel.mobiledialer.utils.Log.e(TAG, "Can't access wizard class", e1)
            if (wizardId != "EXPERT") {
                return setWizardId("EXPERT")
            }
            return false
        }

        wizardId = wId
        return true
    }

    /**
     * Shows the shared dialog only if it is not already visible, so overlapping requests do not
     * stack dialogs.
     */
    private fun showDialog() {
        if (sDialog != null) {
            if (!sDialog!!.isShowing)
                sDialog!!.show()
        }
    }

    /**
     * The service intent is restricted to the app's package and names Login as
     * "outgoing_activity". postStartSipService runs on the same background thread right after
     * startService.
     */
    private fun startSipService() {
        object : Thread("StartSip") {
            override fun run() {
                val intent = Intent("com.calrevel.mobiledialer.service.SipService")
                intent.setPackage(URLCollection.obj.PACKAGE_NAME)
                intent.putExtra("outgoing_activity",
                        ComponentName(this@Otpverificationlogin, Login::class.java))
                startService(intent)

                postStartSipService()
            }
        }.start()
    }

    /**
     * Fills the profile from sUserName, sPassWord and the SIP server setting. For example, user
     * "alice" with server "host:5060" gives acc_id "<sip:alice@host:5060>", while a server without
     * a colon gives "<sip:alice@host>". reg_uri and the single proxy use the server string
     * untrimmed.
     */
    fun buildAccount(account: SipProfile): SipProfile {
        Log.d(TAG, "begin of save ....")

        account.display_name = sUserName
        account.username = sUserName


        if (URLCollection.obj.SERVER_SIP_IP.contains(":")) {

            val splitPort = URLCollection.obj.SERVER_SIP_IP.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            account.acc_id = "<sip:" + SipUri.encodeUser(sUserName) + "@" + splitPort[0].trim({ it <= ' ' }) + ":" + splitPort[1].trim({ it <= ' ' }) + ">"
        } else {
            account.acc_id = "<sip:" + SipUri.encodeUser(sUserName) + "@" + URLCollection.obj.SERVER_SIP_IP.trim({ it <= ' ' }) + ">"
        }

        account.reg_uri = "sip:" + URLCollection.obj.SERVER_SIP_IP
        account.proxies = arrayOf(account.reg_uri)
        account.realm = "*"
        // Overwrites the untrimmed username set above; the !! throws if no number was stored in
        // prefs.
        account.username = sUserName!!.trim({ it <= ' ' })
        account.data = sPassWord
        account.scheme = "Digest"
        account.datatype = 0
        account.transport = 1
        return account
    }

    fun fillLayout(account: SipProfile) {
        val regUri = account.reg_uri?.replaceFirst("sip:".toRegex(), "")
        val accountUri = SipUri.parseSipContact(account.acc_id)

    }

    /**
     * Pre-increments, so the first call returns 2, which is above FINAL_ACTIVITY_CODE and is
     * therefore routed to the wizard in onActivityResult.
     */
    fun getFreeSubActivityCode(): Int {
        currentActivityCode++
        return currentActivityCode
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CHOOSE_WIZARD) {
            // A wizard chosen elsewhere is applied only when the result is OK and carries an "ID"
            // extra; the account is then saved with it and this screen closes with RESULT_OK.
            if (resultCode == Activity.RESULT_OK && data != null && data.extras != null) {
                val wId2Instanciate = data.getStringExtra("ID")
                if (wId2Instanciate != null) {

                    saveAccount(wId2Instanciate)

                    setResult(Activity.RESULT_OK, getIntent())
                    finish()
                }
            }
        }
        if (requestCode > FINAL_ACTIVITY_CODE) {
            wizard!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialisation order matters: the dialog and GlobalClass must exist before any request
        // runs, and the credentials must be read from PrefManager before the buttons can send
        // them.
        setContentView(R.layout.activity_otpverificationlogin)

        sDialog = SpotsDialog(this, R.style.CustomSpotDialog)
        gc = GlobalClass.getInstance()
        inputOtp = findViewById(R.id.inputOtp) as EditText
        verifyOtpBtn = findViewById(R.id.btn_verify_otp) as Button
        resendBtn = findViewById(R.id.btn_resend_otp) as Button
        pref = PrefManager(applicationContext)
        ctx = this
        signUpNumber = pref.getKeySignUpNumber()
        // The stored number serves as both the login username and the SIP username.
        sUserName = pref.getKEY_Number()
        sPassWord = pref.getKeyPassword()
        deviceId = pref.getKEY_DeviceId()
        pref.getKey_OTPNUMBER()
        apiRequest = APIReqParam()

        println("edit number" + signUpNumber)

        tvTimer = findViewById(R.id.timer2min) as TextView
        // Counts down 300000 ms, five minutes, with a tick every 60 ms. At 125400 ms left, minutes
        // are 2 and seconds are 125 − 120 = 5, so it shows "02:05". When it finishes, the verify
        // button is swapped for the resend button.
        resendTimer = object : CountDownTimer(300000, 60) {
            override fun onTick(millisUntilFinished: Long) {

                val text = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                tvTimer.setText(resources.getString(R.string.lbl_resendmsg)+" "+text)
            }

            override fun onFinish() {
                resendBtn.setVisibility(View.VISIBLE)
                verifyOtpBtn.setVisibility(View.GONE)
                tvTimer.setText(resources.getString(R.string.lbl_resend))
                tvTimer.setVisibility(View.GONE)

            }
        }.start()

        verifyOtpBtn.setOnClickListener {
            // Sends the stored number rather than signUpNumber. Cancelling the timer stops
            // onFinish from hiding the verify button while the request is pending.
            sendOtp(sUserName.toString(), inputOtp.text.toString())
            resendTimer.cancel();

        }
        resendBtn.setOnClickListener {

                resendOtp(sUserName.toString())
            // Restarts the full five-minute countdown and shows the timer text again.
            resendTimer.start()
            tvTimer.setVisibility(View.VISIBLE)
        }


    }


    override fun onResume() {
        super.onResume()
        signUpNumber = pref.getKeySignUpNumber()
    }

    /**
     * Posts username, password, mobile type and device id to BASE_URL plus "login". On a "200"
     * reply it stores the profile, saves the SIP account, opens MainActivity and finishes.
     * completionHandler receives the reply for any parsed code, or null on a network error; a
     * missing key throws JSONException, which is logged, and the handler is then not called.
     */
    @Throws(JSONException::class)
    fun requestLogin(completionHandler: (response: JSONObject?) -> Unit) {
        showDialog()
        gc!!.hideKeypad(this)

        val parms = JSONObject()
        parms.put(apiRequest!!.USERNAME, sUserName)
        parms.put(apiRequest!!.PASSWORD, sPassWord)
        parms.put(apiRequest!!.MobileType, apiRequest!!.ANDROID)
        parms.put(apiRequest!!.DEVICE_ID, deviceId)


        val request = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + "login", parms, Response.Listener { response ->
            Log.d(TAG, "/post request OK!")
            hideDialog()
            try {

                if (response.getString(apiRequest!!.RESPONSECODE) == "200") {
                    sId = response.getString(apiRequest!!.ID)
                    sNumber = response.getString(apiRequest!!.NUMBER)
                    sBalance = response.getString(apiRequest!!.BALANCE)
                    sFirstName = response.getString(apiRequest!!.FIRSTNAME)
                    sLastName = response.getString(apiRequest!!.LASTNAME)
                    sCompanyName = response.getString(apiRequest!!.COMPANY_NAME)
                    sEmail = response.getString(apiRequest!!.EMAIL)
                    sCurrencyCode = response.getString(apiRequest!!.CURRENCY_CODE)
                    // Overwrites the BALANCE value read above, so the display balance is what gets
                    // stored.
                    sBalance = response.getString(apiRequest!!.DISPLAY_BALANCE)
                    sToken = response.getString(apiRequest!!.TOKEN)

                    Log.d(TAG, "Token received, id: " + sId)

                    val Dir_params = response.getJSONObject(apiRequest!!.DIR_PARAMS)
                    password = Dir_params.getString(apiRequest!!.PASSWORD)

                    // These keys are read before anything is saved, so a reply missing any of them
                    // leaves prefs and the logged-in flag unchanged.
                    val postcode = response.getString("postal_code")
                    val city = response.getString("city")
                    val countryID = response.getString("country_id")

                    pref.setSignUpCredential(sNumber, sFirstName, sLastName, password, sToken, sEmail, sBalance, sId, deviceId, sCompanyName,postcode,city,countryID)

                    pref.setLoggedIn(true)

                    // Runs the account insert or update through the content resolver on the main
                    // thread before MainActivity starts.
                    saveAndFinish()

                    hideDialog()
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    startActivity(intent)
                    finish()

                }
                completionHandler(response)
            } catch (e: JSONException) {
                Log.d(TAG, "Json Exception " + e.message)
            }
        }, Response.ErrorListener { error ->
            VolleyLog.e(TAG, "/post request fail Paypal! Error: " + error.message)

            val networkResponse = error.networkResponse
            if (networkResponse != null && networkResponse.data != null) {
                val errorMessage = gc!!.trimMessage(String(networkResponse.data), "error")
                if (errorMessage != null) {
                    gc!!.displayMessage(ctx, errorMessage)
                }
            }
            hideDialog()

            completionHandler(null)

        }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = URLCollection.obj.CONTENT_TYPE
                headers["x-auth-token"] = URLCollection.obj.XAUTH_TOKEN
                return headers
            }

        }

        // Uses a safe call here, so if no application instance exists the login request is
        // silently not queued.
        CrashApplicationClass.getInstance()?.addToRequestQueue(request, TAG)
    }

    /**
     * wizardId is passed as it stands before saveAccount calls setWizardId, so the profile's
     * wizard field gets that earlier value.
     */
    fun saveAndFinish() {

            saveAccount()

    }
}
