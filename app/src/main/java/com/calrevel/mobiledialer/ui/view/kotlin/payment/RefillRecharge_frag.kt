/*
 * Lets a signed-in user top up their account with a voucher code and look up their voucher
 * balance, using Volley requests that go through the application's shared request queue. The
 * Recharge button and the keyboard Done action both check connectivity and the code, then send a
 * JSON coupon refill through post(). A 200 response code in the body clears the field, and a 401
 * starts a logout dialog. get_userbalanceVoucher() sends either a GET or a form POST and stores
 * the balance and currency in fields. onCreateView must run first, because it sets the spinner,
 * preferences, views and helpers that every other method reads.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.payment

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.calrevel.mobiledialer.CrashApplicationClass
import com.calrevel.mobiledialer.MainActivity
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.ui.view.java.model.BackPressImpl
import com.calrevel.mobiledialer.ui.view.java.model.OnBackPressListener
import com.calrevel.mobiledialer.ui.view.kotlin.login.Login
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection
import com.calrevel.mobiledialer.utils.PreferencesProviderWrapper

import dmax.dialog.SpotsDialog

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements OnBackPressListener so the host can pass back presses down to this fragment.
 */
class RefillRecharge_frag : Fragment(), OnBackPressListener {
    private var pref: PrefManager? = null
    private lateinit var ctx: Context
    lateinit var user_id: String
    lateinit var spotDialog: SpotsDialog
    lateinit var Auth_Failure: String
    private var prefProviderWrapper: PreferencesProviderWrapper? = null
    val WIZARD_PREF_NAME = "Register Preference"
    lateinit var device_id: String
    /**
     * Set only when a balance response has status "1"; because it is lateinit, reading it before
     * then throws.
     */
    lateinit var balance: String
    lateinit var btnVRecharge: Button
    lateinit var credential: HashMap<String, String>
    lateinit var curr_code: String
    lateinit var readadress: String
    lateinit var edtVoucher: EditText
    val TAG = RefillRecharge_frag::class.java.simpleName
    private var gc: GlobalClass? = null
    private var mainAct: MainActivity? = null

    /**
     * Hands the decision to BackPressImpl for this fragment and returns whatever that reports.
     */
    override fun onBackPressed(): Boolean {
        return BackPressImpl(this).onBackPressed()
    }

    /**
     * Acts only when quit is true: it opens Login with CLEAR_TASK, adds CLEAR_TOP, then finishes
     * the host activity.
     */
    private fun disconnect(quit: Boolean) {

        if (quit == true) {
            val intent = Intent(activity.applicationContext, Login::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            activity.finish()
        }
    }

    /**
     * Uses the window token of the focused view; when no view has focus, nothing happens.
     */
    private fun hideKeyboard() {

        val view = activity.currentFocus
        view?.let {
            val inputManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun displayMessage(toastString: String) {

        Toast.makeText(activity, toastString, Toast.LENGTH_LONG).show()

    }


    /**
     * Runs from the keyboard Done action and repeats the Recharge button's checks, but shows the
     * no_internet text instead of network_not_available.
     */
    fun editor() {


        if (isNetworkAvailable) {

            // Trimming removes every character at or below a space from both ends, so a code made
            // only of spaces counts as empty.
            if (edtVoucher.text.toString().trim { it <= ' ' }.length == 0) {
                edtVoucher.error = resources.getString(R.string.err_voucher_no)
            } else {
                edtVoucher.error = null

                // The length test uses the untrimmed text, so "  12 " passes the blank check as
                // "12" and then passes here with length 5.
                if (edtVoucher.text.toString().length >= 4) {
                    edtVoucher.error = null
                    // If onCreateView has not run, pref is null and this throws; a key missing
                    // from the credential map comes back as null.
                    val signUpCredential = pref!!.signUpCredential
                    val signup_id = signUpCredential["id"]
                    val token = signUpCredential["token"]
                    val Req_Param_Class = APIReqParam()
                    val jsonObject = JSONObject()
                    jsonObject.put(Req_Param_Class.ID, signup_id)
                    jsonObject.put(Req_Param_Class.ACTION, "coupon")
                    jsonObject.put(Req_Param_Class.TOKEN, token)
                    // Putting a null value removes that key from a JSONObject, so a missing id or
                    // token leaves it out of the body; the empty handler means post() handles
                    // every outcome itself.
                    jsonObject.put(Req_Param_Class.CouponNumber, edtVoucher.text.toString())

                    /*** Refill by coupon Request  */
                    post("refill", jsonObject, { })


                } else {
                    edtVoucher.error = resources.getString(R.string.err_voucher_min_limit)
                }

            }
        } else {
            Toast.makeText(activity, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        }


    }


    private fun hideDialog() {

        spotDialog.dismiss()

    }

    /**
     * Counts a network that is still connecting as available, so a request can still fail later
     * and reach an error listener.
     */
    val isNetworkAvailable: Boolean
        get() {

            val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }

    private fun showDialog() {
        spotDialog.show()

    }

    /**
     * Must run before any other method here; it throws if the inflater is null.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater!!.inflate(R.layout.voucher_fragment, container, false)

        // Both request paths show this spinner before sending and dismiss it in each response and
        // error listener.
        spotDialog = SpotsDialog(activity, R.style.CustomSpotDialog)
        ctx = activity
        pref = PrefManager(activity)
        prefProviderWrapper = PreferencesProviderWrapper(activity)
        edtVoucher = view.findViewById(R.id.voucher_no)
        btnVRecharge = view.findViewById(R.id.btnRecharge)

        // post() relies on mainAct and gc when it handles HTTP error responses.
        mainAct = MainActivity()
        gc = GlobalClass.getInstance()



        // Hides the keyboard first, so the field's error or the toast is not covered.
        btnVRecharge.setOnClickListener {

            hideKeyboard()
            if (isNetworkAvailable) {
                if (edtVoucher.text.toString().trim { it <= ' ' }.length == 0) {
                    edtVoucher.error = resources.getString(R.string.err_voucher_no)
                } else {
                    edtVoucher.error = null

                    if (edtVoucher.text.toString().length >= 4) {
                        edtVoucher.error = null
                        val signUpCredential = pref!!.signUpCredential
                        val signup_id = signUpCredential["id"]
                        val token = signUpCredential["token"]
                        val Req_Param_Class = APIReqParam()
                        val jsonObject = JSONObject()
                        jsonObject.put(Req_Param_Class.ID, signup_id)
                        jsonObject.put(Req_Param_Class.ACTION, "coupon")
                        jsonObject.put(Req_Param_Class.TOKEN, token)
                        jsonObject.put(Req_Param_Class.CouponNumber, edtVoucher.text.toString())


                        /*** Refill by coupon Request  */
                        post("refill", jsonObject, { })


                    } else {
                        edtVoucher.error = resources.getString(R.string.err_voucher_min_limit)
                    }

                }

            } else {
                // Shows the network_not_available text, which differs from the one editor() shows.
                Toast.makeText(activity, resources.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()
            }

        }

        // Consumes only IME_ACTION_DONE; other actions return false, so the default handling still
        // runs.
        edtVoucher.setOnEditorActionListener(TextView.OnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                editor()
                return@OnEditorActionListener true
            }
            false
        })

        return view
    }


    /**
     * Chooses GET when URLCollection.obj.METHOD_NAME equals the GET constant, and a form POST to
     * BASE_URL otherwise; both read the same response fields.
     */
    fun get_userbalanceVoucher(token: String, deviceid: String) {
        /*for Progressbar*/
        showDialog()

        val Req_Param_Class = APIReqParam()

        URLCollection()
        var isSuccess = false
        var balanceRequest: StringRequest? = null

        // The GET branch puts token and deviceid into the query string, built by joining the
        // APIReqParam constants.
        if (URLCollection.obj.METHOD_NAME.equals(Req_Param_Class.GET)) {
            balanceRequest = object : StringRequest(Request.Method.GET, URLCollection.obj.BASE_URL + Req_Param_Class.REQUEST + Req_Param_Class.EQUALS + "get_userbalance" + Req_Param_Class.AMPERSAND + Req_Param_Class.TOKEN + Req_Param_Class.EQUALS + token + Req_Param_Class.AMPERSAND + Req_Param_Class.DEVICE_ID + Req_Param_Class.EQUALS + deviceid
                    , Response.Listener { response ->

                kotlin.run { println("Voucher Response: $response") }
                /* for hiding progressbar*/
                hideDialog()
                try {
                    val jsonObject = JSONObject(response)
                    println("jsonObject:$jsonObject")
                    val status = jsonObject.getString(Req_Param_Class.STATUS)
                    val message = jsonObject.getString(Req_Param_Class.MESSAGE)
                    JSONObject(response)
                    // Only status "1" leads to reading the nested response; any other status does
                    // nothing visible on the GET path.
                    if (status == "1") {
                        isSuccess = true

                        val jsonObject = jsonObject.getJSONObject(Req_Param_Class.RESPONSE)
                        val firstname = jsonObject.getString(Req_Param_Class.FIRSTNAME)
                        val lastname = jsonObject.getString(Req_Param_Class.LASTNAME)
                        // Stores the balance and currency code in the fragment's fields for later
                        // reads.
                        balance = jsonObject.getString(Req_Param_Class.VBALANCE)
                        curr_code = jsonObject.getString(Req_Param_Class.CURRENCY)

                        val fullname = "$firstname $lastname"
                        // Needs the parent fragment to be a PaymentMain_new; otherwise the cast
                        // throws, and only JSONException is caught here.
                        val paymentMain = parentFragment as PaymentMain_new
                        println("balance:$balance")

                    }
                } catch (e: JSONException) {
                    isSuccess = false
                    println("Request for SMS error : " + e.message)
                }
            }, Response.ErrorListener { error ->

                println("Voucher Error: " + error.message)
                hideDialog()
            }) {
                // Volley reads getParams only for requests that have a body, so for this GET the
                // values travel in the URL built above.
                override fun getParams(): Map<String, String> {


                    val params = HashMap<String, String>()
                    /*Set the defined parameter*/
                    params[Req_Param_Class.REQUEST] = "get_userbalance"
                    params[Req_Param_Class.TOKEN] = token
                    params[Req_Param_Class.DEVICE_ID] = deviceid

                    return params
                }
            }
        } else {
            /*for Progressbar*/


            showDialog()
            balanceRequest = object : StringRequest(Request.Method.POST, URLCollection.obj.BASE_URL,


                    Response.Listener { response ->

                        println("Voucher Response" + response.toString())
                        /* for hiding progressbar*/
                        hideDialog()
                        try {
                            val jsonObject = JSONObject(response)
                            val status = jsonObject.getString(Req_Param_Class.STATUS)
                            val message = jsonObject.getString(Req_Param_Class.MESSAGE)
                            if (status == "1") {

                                val jsonObject = jsonObject.getJSONObject(Req_Param_Class.RESPONSE)
                                val firstname = jsonObject.getString(Req_Param_Class.FIRSTNAME)
                                val lastname = jsonObject.getString(Req_Param_Class.LASTNAME)
                                balance = jsonObject.getString(Req_Param_Class.VBALANCE)
                                curr_code = jsonObject.getString(Req_Param_Class.CURRENCY)
                                val fullname = "$firstname $lastname"
                                val paymentMain = parentFragment as PaymentMain_new
                                println("balance:$balance")

                            } else {
                                // Unlike the GET path, a status other than "1" shows the server's
                                // message.
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }


                        } catch (e: JSONException) {
                            println("Request for SMS error : " + e.message)
                        }

                    },

                    Response.ErrorListener { error ->
                        println("Voucher Error: " + error.message)

                        // With no network response (for example a timeout), only the spinner is
                        // dismissed; otherwise the body's "error" field is shown if it exists.
                        val networkResponse = error.networkResponse
                        if (networkResponse != null && networkResponse.data != null) {
                            val code = networkResponse.statusCode
                            val errorRes = networkResponse.data
                            val jsonError = String(errorRes)
                            val message = trimMessage(jsonError, "error")
                            if (message != null) {
                                displayMessage(message)

                            }

                        }

                        /* for hiding progressbar*/
                        hideDialog()
                    }) {

                // For POST, Volley sends these values form-encoded in the body.
                override fun getParams(): Map<String, String> {


                    val params = HashMap<String, String>()
                    /*Set the defined parameter*/
                    params[Req_Param_Class.REQUEST] = "get_userbalance"
                    params[Req_Param_Class.TOKEN] = token
                    params[Req_Param_Class.DEVICE_ID] = deviceid

                    return params
                }
            }
        }

        println("Verification Url : $balanceRequest")
        val instance = CrashApplicationClass.instance
        // When the application instance is null, nothing is queued.
        instance?.addToRequestQueue(balanceRequest)

    }

    /**
     * Returns the value stored under key as a string. For example, {"error":"Invalid"} with
     * "error" gives "Invalid", and {"error":5} gives "5". Text that is not JSON, or has no such
     * key, gives null.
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
     * Sends params as a JSON body to BASE_URL + path. It calls completionHandler with the response
     * on the success path and with null on the error path, after the UI has been handled.
     */
    fun post(path: String, params: JSONObject, completionHandler: (JSONObject?) -> Unit) {

        showDialog()

        val Req_Param_Class = APIReqParam()

        URLCollection()

        showDialog()
        val jsonRequest = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + path, params,
                Response.Listener { response ->

                    Log.d(TAG, "/post request OK! Response: " + response)

                    hideDialog()

                    // These are codes inside the JSON body, not HTTP statuses; a missing field
                    // makes getString throw inside the listener.
                    val status = response.getString(Req_Param_Class.SUCCESS)
                    val respCode = response.getString(Req_Param_Class.RESPONSECODE)
                    // "200" shows the success text and clears the field; "401" asks the user to
                    // confirm logout; any other code shows nothing but still reaches
                    // completionHandler.
                    if (respCode.equals("200")) {
                        Toast.makeText(activity, status, Toast.LENGTH_LONG).show()
                        edtVoucher.setText("")
                    } else if (respCode.equals("401")) {
                        val builder = AlertDialog.Builder(activity)
                        val alert = builder.create()
                        alert.setTitle(R.string.account_inactive)
                        // On OK, the logged-in flag is cleared and has_been_quit is set to true
                        // before disconnect is asked to leave the session.
                        alert.setButton("OK", DialogInterface.OnClickListener { dialog, which ->
                            pref!!.setLoggedIn(false)
                            prefProviderWrapper!!.setPreferenceBooleanValue("has_been_quit", true)
                            MainActivity().disconnect(true, ctx)
                        })

                        alert.show()

                    }
                    completionHandler(response)
                },
                Response.ErrorListener { error ->

                    hideDialog()

                    VolleyLog.e(TAG, "/post GetProfile request fail! Error: " + error.message)

                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        val code = networkResponse.statusCode
                        // An HTTP 401 shows the body's "error" message in an alert from mainAct;
                        // other statuses show it as a message only when it is not null.
                        if (networkResponse.statusCode == 401) {
                            val errorRes = networkResponse.data
                            val jsonError = String(errorRes)
                            val message = gc!!.trimMessage(jsonError, "error")
                            mainAct!!.showAlertDialog(message, ctx)
                        } else {
                            val errorRes = networkResponse.data
                            val jsonError = String(errorRes)
                            val message = gc!!.trimMessage(jsonError, "error")
                            if (message != null) {
                                gc!!.displayMessage(ctx, message)

                            }

                        }

                    }

                    completionHandler(null)
                }) {

            // Sends the configured x-auth-token from URLCollection.obj with every refill request.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                headers["x-auth-token"] = URLCollection.obj.XAUTH_TOKEN
                return headers
            }
        }

        //add the request object to the queue to be executed
        CrashApplicationClass.instance?.addToRequestQueue(jsonRequest, TAG)
    }


}
