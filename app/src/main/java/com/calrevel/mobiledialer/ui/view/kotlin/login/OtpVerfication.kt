/*
 * Runs the screen that ends sign-up by checking a one-time code. The user types the code sent to
 * the stored sign-up number, sendOtp posts it, and a 200 reply triggers requestLogin. A successful
 * login stores the returned profile in PrefManager and marks the user logged in. saveAccount then
 * builds a SipProfile from the stored number and password, writes it through the content resolver
 * and starts the SIP service on a background thread before MainActivity opens. A five-minute
 * CountDownTimer shows the verify button while it runs and the resend button once it ends; a
 * successful resend restarts it.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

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

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.VolleyError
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
import com.calrevel.mobiledialer.ui.view.java.model.Boast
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

class OtpVerfication : AppCompatActivity() {

    /**
     * Request codes for onActivityResult: 0 picks a wizard and FINAL_ACTIVITY_CODE ends up as 1,
     * so any code above 1 belongs to the current wizard.
     */
    val CHOOSE_WIZARD = 0
    val MODIFY_FILTERS = CHOOSE_WIZARD + 1
    val FINAL_ACTIVITY_CODE = MODIFY_FILTERS
    /**
     * Assigned only inside saveAccount, so reading it before that call throws because it is
     * uninitialized.
     */
    private lateinit var account: SipProfile 

    private val TAG = OtpVerfication::class.java.simpleName

    lateinit var inputOtp: EditText
    lateinit var verifyOtpBtn: Button
    lateinit var resendBtn: Button
    lateinit var pref: PrefManager
    lateinit var signUpNumber: String
    lateinit var passsignup: String
    /**
     * Created and started in onCreate; resendOtp calls start() on the same instance again, which
     * restarts the countdown from five minutes.
     */
    lateinit var resendTimer: CountDownTimer
    private var gc: GlobalClass? = null
    private var deviceId: String? = null


    private var wizardId: String? = null

    private var wizard: WizardIface? = null
    private var sUserName: String? = null
    private var sPassWord: String? = null

    /**
     * Read once in onCreate and compared by isValid; resendOtp writes a new code to PrefManager
     * but does not update this field.
     */
    private var otpnumb_pref: String? = null
    lateinit var OTP_number: String
    private var uName: EditText? = null
    private var credential: HashMap<String, String>? = null
    private var apiRequest: APIReqParam? = null
    private var sEmail: String? = null
    private var sFirstName: String? = null
    private var sLastName: String? = null
    private var sId: String? = null
    private var password: String? = null
    private var ctx: Context? = null

    lateinit var timer: String
    private var size: Int? = null
    private var va: Long? = null
    private var flagb: Boolean? = null
    private var sToken: String? = null
    private var sNumber: String? = null
    private var sBalance: String? = null
    /**
     * Shared by every request for a progress overlay; showDialog and hideDialog check isShowing so
     * repeated calls are harmless.
     */
    private var sDialog: SpotsDialog? = null
    private var sCompanyName: String? = null
    private var sCurrencyCode: String? = null
    lateinit var tvTimer:TextView
    private var apiReqParam: APIReqParam? = null
    /**
     * Created in saveAccount just before startSipService, which is what makes the non-null
     * assertions in postStartSipService hold on the worker thread.
     */
    private var prefProviderWrapper: PreferencesProviderWrapper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_otp_verfication)
        ctx = this@OtpVerfication
        sDialog = SpotsDialog(this@OtpVerfication, R.style.CustomSpotDialog)
        gc = GlobalClass.getInstance()
        inputOtp = findViewById(R.id.inputOtp) as EditText
        verifyOtpBtn = findViewById(R.id.btn_verify_otp) as Button
        resendBtn = findViewById(R.id.btn_resend_otp) as Button
        pref = PrefManager(applicationContext)

        // The sign-up number loaded here is the number every OTP request and the login call send
        // to the server.
        signUpNumber = pref.getKeySignUpNumber()
        sUserName = pref.getKEY_Number()
        sPassWord = pref.getKeyPassword()
        deviceId = pref.getKEY_DeviceId()
        otpnumb_pref = pref.getKey_OTPNUMBER()

        apiRequest = APIReqParam()
        println("edit number" + signUpNumber)

         tvTimer = findViewById(R.id.timer2min) as TextView

        // Runs for 300000 ms with a tick every 60 ms. Each tick rewrites the label, and onFinish
        // swaps the verify button for the resend button.
        resendTimer = object : CountDownTimer(300000, 60) {

            override fun onTick(millisUntilFinished: Long) {


                // Minutes plus the leftover seconds; for example 125000 ms gives 2 minutes and 125
                // − 120 = 5 seconds, shown as "02:05".
                val hms = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                tvTimer.text = "" + resources.getString(R.string.lbl_resendmsg)+ " "+ hms

            }
            override fun onFinish() {

                resendBtn.visibility = View.VISIBLE
                verifyOtpBtn.visibility = View.GONE
                tvTimer.text = resources.getString(R.string.lbl_resend)
                tvTimer.visibility = View.GONE



            }
        }.start()
        credential = pref.getSignUpCredential()

        verifyOtpBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // An empty field only sets an error on the input, and no request is sent;
                // otherwise the code goes to the server only when a network is available.
                if (inputOtp.text.toString().length == 0) {
                    inputOtp.setError(resources.getString(R.string.ent_otp))
                } else {
                    inputOtp.setError(null)
                    if (gc!!.isNetworkAvailable(this@OtpVerfication)) {
                        sendOtp(signUpNumber, inputOtp.text.toString())
                    } else {
                        Boast.makeText(applicationContext, resources.getString(R.string.err_network), Toast.LENGTH_SHORT).show()
                    }

                }
            }
        })

        resendBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Resend uses the same sign-up number; without a network only a short message is
                // shown and the timer stays finished.
                if (gc!!.isNetworkAvailable(ctx)) {
                    resendOtp(signUpNumber)
                } else {
                    Boast.makeText(applicationContext, resources.getString(R.string.err_network), Toast.LENGTH_SHORT).show()
                }

            }
        })
    }

    /**
     * Only for profiles that use RFC 5626 and have no instance id yet; it assigns a random UUID in
     * urn form, and an existing id is kept.
     */
    private fun applyNewAccountDefault(account: SipProfile) {
        if (account.use_rfc5626) {
            if (TextUtils.isEmpty(account.rfc5626_instance_id)) {
                account.rfc5626_instance_id = "<urn:uuid:" + UUID.randomUUID().toString() + ">"
            }
        }
    }

override fun onResume()
{
    super.onResume()
    // Reloaded on every resume so that a sign-up number changed elsewhere is used by the next
    // verify or resend.
    signUpNumber = pref.getKeySignUpNumber()
}

    private fun hideDialog() {
        if (sDialog != null) {
            if (sDialog!!.isShowing)
                sDialog!!.dismiss()
        }
    }

    /**
     * Checks the entered OTP against the stored one.
     */
    private fun isValid(): Boolean {
        // Returns true only when the text is non-empty and exactly equal to the string form of the
        // stored code; a null stored code becomes the string "null".
        val inputName = this.inputOtp
        var nameStr: String
        nameStr = inputName.text.toString()

        var matched = false
        if (nameStr.isEmpty()) {
            inputName.error == resources.getString(R.string.ent_otp)
        } else {
            if (nameStr != otpnumb_pref.toString()) {
                inputName.error == resources.getString(R.string.ent_otp)
            } else {
                inputName.error == ""
                matched = true
            }
        }
        return matched
    }

    /**
     * Do post start sip service staff related to preference. Handle first run settings etc.
     */
    private fun postStartSipService() {
        // Runs on the StartSip thread after the service start. When the distribution shows a first
        // settings screen, that screen opens in a new task until has_already_setup is true;
        // otherwise the flag is set directly.
        if (CustomDistribution.showFirstSettingScreen()) {
            //Start first settings if needed
            if (!prefProviderWrapper!!.getPreferenceBooleanValue("has_already_setup", false)) {
                val prefsIntent = Intent("com.calrevel.mobiledialer.ui.action.PREFS_FAST")
                prefsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(prefsIntent)
            }
        } else {
            prefProviderWrapper!!.setPreferenceBooleanValue("has_already_setup", true)
        }
    }

    /**
     * Resend OTP
     *
     * @param number
     */
    private fun resendOtp(number: String) {
        showDialog()
        val params = HashMap<String, String>()
        params["number"] = number
        params["action"] = "resend_otp"
        // The request body carries the number and the resend_otp action as JSON, with the shared
        // auth token added in getHeaders below.
        val jsObjRequest = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + "/otpsend", JSONObject(params), object : com.android.volley.Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject?) {
                hideDialog()
                Log.d(TAG, "/post request Forgot Password! Response: " + response)
                try {

                    // The timer restarts and the buttons switch before the reply is parsed, so the
                    // UI flips back even when a field is missing and a JSONException is caught.
                    resendTimer.start()
                    tvTimer.visibility =View.VISIBLE
                    verifyOtpBtn.visibility = View.VISIBLE
                    resendBtn.visibility = View.GONE

                    val root = JSONObject(response!!.toString())
                    val suc_text = root.getString("success")
                    // Read from the reply whatever its code, but saved to PrefManager only when
                    // response_code is "200".
                    OTP_number = response!!.getString("otp_number")
                    if (root.getString("response_code") == "200") {
                        Toast.makeText(applicationContext, suc_text, Toast.LENGTH_LONG).show()

                        pref.setKey_OTPNUMBER(OTP_number)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()

                }

            }
        }, object : com.android.volley.Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                hideDialog()
                VolleyLog.e("Error: ", error.message)
                // On failure the resend button stays available. A server message is shown only
                // when the error carries a body, using whatever gc.trimMessage pulls out under the
                // error key.
                tvTimer.visibility =View.GONE
                verifyOtpBtn.visibility = View.GONE
                resendBtn.visibility = View.VISIBLE
                val networkResponse = error.networkResponse
                if (networkResponse != null && networkResponse.data != null) {
                    val errorCode = networkResponse.statusCode
                    val errorResponse = String(networkResponse.data)
                    val displayMsg = gc!!.trimMessage(errorResponse, "error")
                    if (displayMsg != null) {
                        gc!!.displayMessage(applicationContext, displayMsg)
                    }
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
        // With a retry count of −1 Volley makes no retry attempt, so one failure goes straight to
        // the error listener.
        jsObjRequest.retryPolicy = DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        CrashApplicationClass.getInstance()!!.addToRequestQueue(jsObjRequest, TAG)
    }

    private fun saveAccount() {
        // Passes the wizardId field as it stands before the setWizardId call inside saveAccount
        // changes it.
        saveAccount(wizardId)
    }

    /**
     * Save the created/modified account.
     */
    private fun saveAccount(wId: String?) {
        val intent = intent
        // An id of −1 is used when the intent has no id extra; the account's id is checked against
        // −1 below to choose between insert and update.
        val account_id = intent.getLongExtra("id", -1L)
        // Builds the wizard instance from the intent's wizard extra. It must run before the
        // wizard!! calls below, which throw if no wizard could be created.
        setWizardId(intent.getStringExtra("wizard"))
        account = SipProfile.getProfileFromDbId(this, account_id, DBProvider.ACCOUNT_FULL_PROJECTION)
        val prefs = PreferencesWrapper(applicationContext)
        // Overwrites identity, server and credential fields with values from PrefManager. The
        // wizard field is then set from the wId parameter, not from the intent extra.
        account = buildAccount(account)
        account.wizard = wId

        // Create account if necessary
        var newConfig = false
        if (account.id == -1L) {
            // Set default for this wizard
            prefs.startEditing()
            wizard!!.setDefaultParams(prefs)
            prefs.endEditing()
            applyNewAccountDefault(account)

            // The new row's id is parsed from the URI that insert returns and copied into the
            // profile, so the filters below reference the stored account.
            val accountInsertOrUpdate = contentResolver.insert(SipProfile.ACCOUNT_URI, account.dbContentValues)
            // Retrieve the id of the account
            val accId = ContentUris.parseId(accountInsertOrUpdate)
            account.id = accId

            // Add default filters
            val filters = wizard!!.getDefaultFilters(account)
            if (filters != null) {
                for (filter in filters) {
                    filter.account = account.id.toInt()
                    contentResolver.insert(SipManager.FILTER_URI, filter.dbContentValues)
                }
            }
            // Restart the stack if the wizard needs it
            newConfig = wizard!!.needRestart()
        } else {
            // Set default for this wizard
            prefs.startEditing()
            wizard!!.setDefaultParams(prefs)
            prefs.endEditing()

            // An existing profile is updated in place by its id; no filters are added and no
            // restart broadcast is sent in this branch.
            contentResolver.update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id), account.dbContentValues, null, null)
        }

        // The stack restart is broadcast only for a newly created account whose wizard reports
        // needRestart.
        if (newConfig) {
            val updateIntent = Intent("com.calrevel.mobiledialer.service.ACTION_SIP_REQUEST_RESTART")
            sendBroadcast(updateIntent)
        }
        prefProviderWrapper = PreferencesProviderWrapper(this)
        // The has_been_quit flag is cleared before the service starts.
        prefProviderWrapper!!.setPreferenceBooleanValue("has_been_quit", false)

        startSipService()
    }

    /**
     * Send OTP to verify mobile number
     *
     * @param number
     * @param otpnumber
     */
    private fun sendOtp(number: String, otpnumber: String) {
        showDialog()
        val params = HashMap<String, String>()
        params["number"] = number
        params["otp_number"] = otpnumber
        params["action"] = "send_otp"
        println("Signup otp params::::" + params.toString())
        // Posts the typed code with the send_otp action. Only a reply whose response_code is "200"
        // goes on to requestLogin, which gets an empty completion handler.
        val jsObjRequest = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + "otpsend/", JSONObject(params), object : com.android.volley.Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject?) {
                hideDialog()
                Log.d(TAG, "/post request Forgot Password! Response: " + response)
                try {
                    val root = JSONObject(response!!.toString())
                    // This getString throws a JSONException when the success key is missing, and
                    // the catch below then skips the login.
                    root.getString("success")
                    if (root.getString("response_code") == "200") {

                        requestLogin {  }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }, object : com.android.volley.Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                hideDialog()
                VolleyLog.e("Error: ", error.message)

                val networkResponse = error.networkResponse
                if (networkResponse != null && networkResponse.data != null) {
                    val errorCode = networkResponse.statusCode
                    val errorResponse = String(networkResponse.data)
                    val displayMsg = gc!!.trimMessage(errorResponse, "error")
                    if (displayMsg != null) {
                        gc!!.displayMessage(applicationContext, displayMsg)
                    }
                    // The typed code is cleared only when the error carries a response body; a
                    // failure without a body leaves it in place.
                    inputOtp.setText("")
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
        jsObjRequest.retryPolicy = DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        CrashApplicationClass.getInstance()!!.addToRequestQueue(jsObjRequest, TAG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A wizard pick saves the account under the returned ID and closes this screen with
        // RESULT_OK. A result without data, extras or an ID does nothing.
        if (requestCode == CHOOSE_WIZARD) {
            if (resultCode == RESULT_OK && data != null) {
                if (data.extras != null) {
                    val wId = data.getStringExtra("ID")
                    if (wId != null) {
                        saveAccount(wId)
                        setResult(RESULT_OK, getIntent())
                        finish()
                    }
                }
            }
        }
        // Codes above 1 are those handed out by getFreeSubActivityCode and are forwarded to the
        // current wizard.
        if (requestCode > FINAL_ACTIVITY_CODE) {
            wizard!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Mutates and returns the same profile object. The username comes from the stored number, and
     * the password is kept in data with Digest as the scheme.
     */
    fun buildAccount(account: SipProfile): SipProfile {

        Log.d(TAG, "begin of save ....")

        account.display_name = sUserName
        account.username = sUserName

        // A server value such as "host:5060" is split at the colon and gives
        // "<sip:user@host:5060>". Only the first two pieces are used, and each piece is trimmed of
        // spaces and control characters.
        if( URLCollection.obj.SERVER_SIP_IP.contains(":")) {
            val ipValues = URLCollection.obj.SERVER_SIP_IP.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            account.acc_id = "<sip:" + SipUri.encodeUser(sUserName) + "@" + ipValues[0].trim { it <= ' ' }+":"+ ipValues[1].trim { it <= ' ' } + ">"
        }else{
            account.acc_id = "<sip:" + SipUri.encodeUser(sUserName) + "@" + URLCollection.obj.SERVER_SIP_IP.trim { it <= ' ' } + ">"
        }

        // The registrar and the single proxy use the server value untrimmed, unlike acc_id above.
        account.reg_uri = "sip:" + URLCollection.obj.SERVER_SIP_IP
        account.proxies = arrayOf(account.reg_uri)
        account.realm = "*"
        // Replaces the untrimmed username set above; the non-null assertion throws if no number
        // was stored.
        account.username = sUserName!!.trim { it <= ' ' }
        account.data = sPassWord
        account.scheme = "Digest"
        account.datatype = 0
        account.transport = 1

        return account
    }

    /**
     * Parses the registrar and contact of an existing account; the results are not used.
     *
     * @param account
     */
    fun fillLayout(account: SipProfile) {
        var server = account.reg_uri
        val basics = account.acc_id

        if (server != null) {
            // Removes the first "sip:" found in the registrar string.
            server = "sip:".toRegex().replaceFirst(server, "")
        }
        SipUri.parseSipContact(basics)
    }

    var currentActivityCode = FINAL_ACTIVITY_CODE

    /**
     * Pre-increments from 1, so successive calls hand out 2, 3, 4 and so on, all above
     * FINAL_ACTIVITY_CODE.
     */
    fun getFreeSubActivityCode(): Int {
        return ++currentActivityCode
    }

    private fun setWizardId(wId: String?): Boolean {
        var wId = wId
        // build wizard instance
        val wizardInfo = WizardUtils.getWizardClass(wId)
        if (wizardInfo == null) {
            // Fallback
            return if (wizardId != "BASIC") setWizardId("BASIC") else false
        }
        try {
            wizard = wizardInfo!!.classObject.newInstance() as WizardIface
        } catch (e: IllegalAccessException) {
            com.calrevel.mobiledialer.utils.Log.e(TAG, "Can't access wizard class", e)
            return if (wizardId != "EXPERT") setWizardId("EXPERT") else false
        } catch (e: InstantiationException) {
            com.calrevel.mobiledialer.utils.Log.e(TAG, "Can't access wizard class", e)
            return if (wizardId != "EXPERT") setWizardId("EXPERT") else false
        }

        // Recorded only after the instance is built; every failure path returns before this line.
        wizardId = wId
        return true
    }

    private fun showDialog() {
        if (sDialog != null) {
            if (!sDialog!!.isShowing)
                sDialog!!.show()
        }
    }

    /**
     * Start the sip stack in a background thread
     */
    private fun startSipService() {
        // The service is targeted at this app's package. It receives Login as the
        // outgoing_activity component, and postStartSipService runs on the same thread after
        // startService returns.
        object : Thread("StartSip") {
            override fun run() {
                // Just ensure Sip stack is started
                val intent = Intent("com.calrevel.mobiledialer.service.SipService")
                intent.setPackage(URLCollection.obj.PACKAGE_NAME)
                intent.putExtra("outgoing_activity", ComponentName(this@OtpVerfication, Login::class.java))
                startService(intent)
                postStartSipService()
            }
        }.start()
    }

    override fun onBackPressed() {

        super.onBackPressed()
        finish()
    }

    /**
     * Only saves the account; requestLogin closes the screen itself after opening MainActivity.
     */
    fun saveAndFinish() {
        saveAccount()
    }

    /**
     * Call webservices api for get login param
     */
    @Throws(JSONException::class)
    fun requestLogin(completionHandler: (JSONObject?) -> Unit) {
        showDialog()

        // Values are read fresh from PrefManager; the sign-up number, not the stored username, is
        // sent as the login user name.
        val phoneNumber = pref.getKeySignUpNumber()
        val userName = pref.getKEY_Number()
        val password = pref.getKeyPassword()
        val deviceId = pref.getKEY_DeviceId()

        gc!!.hideKeypad(this@OtpVerfication)
        // The put calls below can throw a JSONException, which is why the function declares it.
        println("Device ID OTP::" + deviceId + " 1111 " + this@OtpVerfication.deviceId)
        val jsonBody = JSONObject()
        jsonBody.put(apiRequest!!.USERNAME, phoneNumber)
        jsonBody.put(apiRequest!!.PASSWORD,password)
        jsonBody.put(apiRequest!!.MobileType,apiRequest!!.ANDROID)
        jsonBody.put(apiRequest!!.DEVICE_ID, deviceId)

        println("Signup login params::::" + jsonBody.names())
        val jsObjRequest = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + "login", jsonBody, object : com.android.volley.Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject?) {
                Log.d(TAG, "/post request OK!")
                hideDialog()
                try {
                    // Only a "200" code stores the profile and moves on to MainActivity. The
                    // completion handler still runs for any code, but not when a missing key
                    // throws in this block.
                    if (response!!.getString(apiRequest!!.RESPONSECODE) == "200") {
                        sId = response.getString(apiRequest!!.ID)
                        sNumber = response.getString(apiRequest!!.NUMBER)
                        sBalance = response.getString(apiRequest!!.BALANCE)
                        sFirstName = response.getString(apiRequest!!.FIRSTNAME)
                        sLastName = response.getString(apiRequest!!.LASTNAME)
                        sCompanyName = response.getString(apiRequest!!.COMPANY_NAME)
                        sEmail = response.getString(apiRequest!!.EMAIL)
                        sCurrencyCode = response.getString(apiRequest!!.CURRENCY_CODE)
                        // Overwrites the plain balance read above, so the display balance is what
                        // gets stored.
                        sBalance = response.getString(apiRequest!!.DISPLAY_BALANCE)
                        sToken = response.getString(apiRequest!!.TOKEN)
                        Log.d(TAG, "id: " + sId)

                        // The stored password comes from a nested object in the reply, not from
                        // the password used to log in.
                        this@OtpVerfication.password = response.getJSONObject(apiRequest!!.DIR_PARAMS).getString(apiRequest!!.PASSWORD)
                        val postal_code = response.getString("postal_code")
                        val city = response.getString("city")
                        val country_id = response.getString("country_id")


                        // Uses the device id field read in onCreate, not the local one just
                        // fetched. The credential is stored before setLoggedIn and saveAndFinish.
                        pref.setSignUpCredential(sNumber, sFirstName, sLastName, this@OtpVerfication.password, sToken, sEmail, sBalance, sId, this@OtpVerfication.deviceId, sCompanyName, postal_code, city, country_id)
                        println("OTPverification Params:::::id " + sId + " username" + sNumber + " Device_id: " + this@OtpVerfication.deviceId)
                        pref.setLoggedIn(true)
                        println("")
                        // Builds and saves the SIP account and starts the service before
                        // MainActivity is opened with CLEAR_TOP and this screen finishes.
                        saveAndFinish()
                        hideDialog()
                        gc!!.setIsCallEnded(ctx, "true")
                        val mAct = Intent(applicationContext, MainActivity::class.java)
                        mAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(mAct)
                        finish()
                    }
                    completionHandler(response)
                } catch (e: JSONException) {
                    Log.d(TAG, "Json Exception " + e.message)

                }

            }
        }, object : com.android.volley.Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                VolleyLog.e(TAG, "/post request fail Paypal! Error: " + error.message)
                val networkResponse = error.networkResponse
                if (networkResponse != null && networkResponse.data != null) {
                    val errorResponse = String(networkResponse!!.data)
                    val displayMsg = gc!!.trimMessage(errorResponse, "error")
                    if (displayMsg != null) {
                        gc!!.displayMessage(ctx, displayMsg)
                    }
                }
                hideDialog()
                // Failures report null to the handler after any server message has been shown.
                completionHandler(null)
            }
        }) {

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = URLCollection.obj.CONTENT_TYPE
                headers["x-auth-token"] = URLCollection.obj.XAUTH_TOKEN
                return headers
            }
        }
        // No retry policy is set on this request, so Volley's default policy applies. A missing
        // application instance silently skips the request.
        CrashApplicationClass.getInstance()?.addToRequestQueue(jsObjRequest, TAG)
    }

}
