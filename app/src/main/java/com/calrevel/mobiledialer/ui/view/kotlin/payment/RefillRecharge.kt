/*
 * Screen that lets a signed-in user redeem a voucher: the entered code is checked for being blank
 * once surrounding whitespace is ignored, then posted as a coupon action to the refill endpoint
 * with the stored id and token. The recharge button and the keyboard Done action both run this
 * check and call post. post shows the spinner dialog, sends a JSON request with an auth header,
 * and reports the server's answer in a toast or an account-inactive dialog. It then hands the
 * response, or null on failure, to its callback. ctx, spotDialog, pref and the credential fields
 * are set in onCreate, so the other methods expect onCreate to have run first; a separate balance
 * request fills balance and curr_code using GET or POST, depending on a configured method name.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.payment

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.crashlytics.android.Crashlytics
import com.calrevel.mobiledialer.CrashApplicationClass
import com.calrevel.mobiledialer.MainActivity
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.ui.view.kotlin.login.Login
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection
import com.calrevel.mobiledialer.utils.PreferencesProviderWrapper

import dmax.dialog.SpotsDialog

import io.fabric.sdk.android.Fabric

import kotlin.text.Charsets

import org.json.JSONException
import org.json.JSONObject

class RefillRecharge : AppCompatActivity() {
    lateinit var btnVRecharge:Button
    lateinit var edtVoucher:EditText
    private var pref:PrefManager ?= null
    internal lateinit var tool:Toolbar
    lateinit var ctx: Context
    val TAG = RefillRecharge::class.java.simpleName
    internal lateinit var tv:TextView
    private lateinit var signUpCredential: HashMap<String, String>
    /**
     * Snapshot of the stored sign-up credentials, read once in onCreate and used only to build the
     * logout parameters; the voucher requests re-read the credentials on each send instead.
     */
    private var vId: String? = null
    private var vToken: String? = null
    private var vDeviceID: String? = null
    private var username: String? = null
    private var apiReqParams: APIReqParam? = null
    private var mainAct:MainActivity ?= null
    lateinit var btn_reset:Button
    lateinit var spotDialog: SpotsDialog
    lateinit var user_id: String
    lateinit var device_id: String
    lateinit var credential: HashMap<String, String>
    /**
     * Set only by a successful balance response in get_userbalanceVoucher; reading it, or balance,
     * before that assignment throws UninitializedPropertyAccessException because it is lateinit.
     */
    lateinit var curr_code: String
    lateinit var readadress: String

    private var prefProviderWrapper: PreferencesProviderWrapper? = null
    val WIZARD_PREF_NAME = "Register Preference"

    private var gc: GlobalClass? = null

    lateinit var Auth_Failure:String

    lateinit var balance:String

    /**
     * Sends the user to Login and finishes this screen, but only when hasBeenQuit is true; with
     * false it does nothing.
     */
    private fun disconnect(hasBeenQuit: Boolean) {
        if (hasBeenQuit) {
            val i = Intent(ctx.getApplicationContext(), Login::class.java)
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(i)
            finish()

        }

    }
    /**
     * Dismisses the spinner only if it is visible, so it can be called from both success and error
     * callbacks without caring which one ran first.
     */
    private fun hideDialog() {
        if (spotDialog != null) {
        if (spotDialog.isShowing())
            spotDialog.dismiss()
        }
    }

    /**
     * Does nothing when no view holds focus, because the soft keyboard is hidden through the
     * focused view's window token.
     */
    private fun hideKeyboard() {
        // Check if no view has focus:
        val view = this.currentFocus
        if (view != null) {
            val inputManager = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
    /**
     * Shows the spinner only if it is not already visible, so repeated calls in a row, as in post,
     * leave one dialog on screen.
     */
    private fun showDialog() {
        if (spotDialog != null) {
        if (!spotDialog.isShowing())
            spotDialog.show()
        }
    }

    fun displayMessage(toastString: String) {
        Toast.makeText(ctx, toastString, Toast.LENGTH_LONG).show()
    }

    /**
     * Order matters here: ctx and spotDialog must exist before any listener can fire, because
     * every click path calls showDialog, hideDialog or a Toast through them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this.getApplicationContext(), Crashlytics())
        setContentView(R.layout.voucher_fragment)
        ctx = this@RefillRecharge
        spotDialog = SpotsDialog(ctx, R.style.CustomSpotDialog)
        pref = PrefManager(ctx)
        prefProviderWrapper = PreferencesProviderWrapper(ctx)

        edtVoucher = findViewById(R.id.voucher_no) as EditText
        btnVRecharge = findViewById(R.id.btnRecharge) as Button
        gc = GlobalClass.getInstance()
       btn_reset = findViewById(R.id.reset) as Button
        edtVoucher.error = null

        tool = findViewById(R.id.toolbar) as Toolbar

        tv = findViewById(R.id.toolbar_text2) as TextView
        setSupportActionBar(tool)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        println("Astpp Dialer : Recording oncreate")
        // Stores the value "no" through PrefManager when the screen opens; what reads it is
        // outside this class.
        pref!!.setCALL_API("no")

        tv.setText(R.string.hint_voucher)
        tool.navigationIcon = resources.getDrawable(R.drawable.backarrow)
        tool.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })


        // The logout menu item calls showLogoutDialog on this instance, created directly here
        // rather than obtained from the running activity.
        mainAct = MainActivity()
        // Reads the credential map once; a missing key leaves the matching field null, and that
        // null is then put into the logout JSON.
        signUpCredential = pref!!.getSignUpCredential()
        vId = signUpCredential.get("id")
        vToken = signUpCredential.get("token")
        vDeviceID = signUpCredential.get("device_id")
        username = signUpCredential.get("number")
        apiReqParams = APIReqParam()
        btnVRecharge.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                hideKeyboard()

                // With no active network the click ends after a short toast and nothing is
                // validated or sent.
                if(!isNetworkAvailable()){
                    Toast.makeText(ctx, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()

                    return
                }else {
               val str =edtVoucher.getText().toString()


                    // Trims every character at or below the space character from both ends, in the
                    // manner of String.trim. For "  12 " the start index stops at 2 and the end
                    // index at 3, giving "12"; for an empty or all-space string the range becomes
                    // empty and the result is "".
                    var pos_s=0
                    var pos_e=str.length - 1
                    var check=false
                    // The first phase moves pos_s right until a visible character is found. The
                    // second phase moves pos_e left from the end, and the loop breaks at the first
                    // visible character there.
                    while (pos_s <= pos_e) {
                        var c:Char
                        if (!check)
                            c = str[pos_s]
                        else
                            c = str[pos_e]

                        if (!check) {
                            if (c > ' ') {
                                check = true
                            } else {
                                pos_s++
                            }
                        } else {
                            if (c > ' ') {
                                break
                            } else {
                                pos_e--
                            }
                        }
                    }
                    // The trimmed text is used only for the blank check; the request below sends
                    // the raw field text, including any surrounding spaces.
                    val str_change= str.subSequence(pos_s, pos_e + 1).toString()

                if(str_change.length==0){
                    edtVoucher.error=resources.getString(R.string.err_voucher_no)
                }else {
                    edtVoucher.error = null

                    // Credentials are re-read at send time, so a token refreshed since onCreate is
                    // the one posted.
                    val credential = pref!!.signUpCredential
                    val id = credential.get("id")
                    val token = credential.get("token")
                    val apiReqParam = APIReqParam()

                    val params: JSONObject
                    params = JSONObject()
                    params.put(apiReqParam.ID, id)
                    params.put(apiReqParam.ACTION, "coupon")
                    params.put(apiReqParam.TOKEN, token)
                    params.put(apiReqParam.CouponNumber, edtVoucher.getText().toString())
                    // The empty callback ignores the result; success and error feedback come from
                    // post itself.
                    post("refill", params) {

                    }
                }
                }
            }
        })
        // Only clears the field; any error shown on it stays until the next validation.
        btn_reset.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                hideKeyboard()
                edtVoucher.setText("")
            }
        })
        // Only the IME Done action is consumed by returning true; other actions return false so
        // the framework keeps its default handling.
        edtVoucher.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            var handled = false
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                editor()
                handled = true
            }
            handled
        })
    }

    /**
     * Same trim-and-send flow as the recharge button, with one extra rule: the untrimmed text must
     * be at least 4 characters. For example, "12" is rejected with the minimum-length error, while
     * " 12 " passes because its raw length is 4.
     */
    fun editor() {
        if(!isNetworkAvailable()){
            Toast.makeText(ctx, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()

        }else {
            val str =edtVoucher.getText().toString()


            var pos_s=0
            var pos_e=str.length - 1
            var check=false
            while (pos_s <= pos_e) {
                var c:Char
                if (!check)
                    c = str[pos_s]
                else
                    c = str[pos_e]

                if (!check) {
                    if (c > ' ') {
                        check = true
                    } else {
                        pos_s++
                    }
                } else {
                    if (c > ' ') {
                        break
                    } else {
                        pos_e--
                    }
                }
            }
            val str_change= str.subSequence(pos_s, pos_e + 1).toString()


        if(str_change.length==0){
                edtVoucher.error=getResources().getString(R.string.err_voucher_no)
            }else{
                edtVoucher.error=null
                if(edtVoucher.getText().toString().length<4){
                    edtVoucher.error=getResources().getString(R.string.err_voucher_min_limit)
                }else{
                    edtVoucher.error=null
                    val credential = pref!!.signUpCredential
                    val id = credential.get("id")
                    val token = credential.get("token")
                    val apiReqParam = APIReqParam()

                    val params: JSONObject
                    params = JSONObject()
                    params.put(apiReqParam.ID, id)
                    params.put(apiReqParam.ACTION, "coupon")
                    params.put(apiReqParam.TOKEN, token)
                    params.put(apiReqParam.CouponNumber, edtVoucher.getText().toString())
                    post("refill", params) {

                    }
                }
            }
        }
    }

    /**
     * Fetches the user's balance and currency. URLCollection.obj.METHOD_NAME decides the method:
     * GET when it equals the GET constant, otherwise POST to BASE_URL with the values as form
     * parameters.
     */
    fun get_userbalanceVoucher(token : String, deviceid : String){
        showDialog()
        val apiReqParams = APIReqParam()
        URLCollection()
        // Local flag set on success and cleared on parse failure; nothing outside the callback
        // reads it.
        var isBalanceLoaded = false
        val method = URLCollection.obj.METHOD_NAME
        if (method.equals(apiReqParams.GET)) {
            // For GET the request, token and device id are built into the query string, because
            // Volley sends getParams as a body only for POST and PUT.
            var voucherRequest = object :StringRequest(Request.Method.GET,URLCollection.obj.BASE_URL + apiReqParams.REQUEST + apiReqParams.EQUALS + "get_userbalance" + apiReqParams.AMPERSAND +  apiReqParams.TOKEN + apiReqParams.EQUALS + token + apiReqParams.AMPERSAND + apiReqParams.DEVICE_ID + apiReqParams.EQUALS + deviceid,Response.Listener<String> {
                response ->
                System.out.println("Voucher Response: " + response.toString())
                hideDialog()

                try {
                    val jsonObject = JSONObject(response)
                    System.out.println("jsonObject:" + jsonObject)
                    val status = jsonObject.getString(apiReqParams.STATUS)
                    val message = jsonObject.getString(apiReqParams.MESSAGE)
                    JSONObject(response)
                    // Only status "1" updates balance and curr_code; any other status is silently
                    // ignored on this GET path, unlike the POST path, which toasts the message.
                    if (status.equals("1")) {
                        isBalanceLoaded = true
                        // getJSONObject and getString throw JSONException when a key is missing,
                        // and that exception is caught below, so a partial response leaves earlier
                        // fields unchanged.
                        val object_response = jsonObject.getJSONObject(apiReqParams.RESPONSE)
                        var fname = object_response.getString(apiReqParams.FIRSTNAME).toString()
                        var lname = object_response.getString(apiReqParams.LASTNAME).toString()
                        balance = object_response.getString(apiReqParams.VBALANCE).toString()

                        curr_code = object_response.getString(apiReqParams.CURRENCY).toString()
                        var name = fname + " " + lname
                        System.out.println("balance:" + balance)
                    }
                } catch (e: JSONException) {
                    // JSON error
                    isBalanceLoaded = false
                    System.out.println("Request for SMS error : " + e.message)
                }
            },Response.ErrorListener {
                error ->
                System.out.println("Voucher Error: " + error.message)
                hideDialog()
            }){
                override fun getParams(): MutableMap<String, String> {

                        val params = HashMap<String, String>()

                        params.put(apiReqParams.REQUEST,"get_userbalance")
                        params.put(apiReqParams.TOKEN, token)
                        params.put(apiReqParams.DEVICE_ID, deviceid)
                        return params

                }

            }

            println("Verification Url : " + voucherRequest);
            CrashApplicationClass.getInstance()?.addToRequestQueue(voucherRequest)
        } else {
            // The spinner was already shown at entry; showDialog skips show when it is visible, so
            // this call has no further effect.
            showDialog()
            var stringRequest = object : StringRequest(
                Request.Method.POST, URLCollection.obj.BASE_URL,
                Response.Listener { response ->
                    System.out.println("Voucher Response" + response.toString())
                    hideDialog()
                    try {
                        val jsonObject = JSONObject(response)

                        val status = jsonObject.getString(apiReqParams.STATUS).toString()
                        val message = jsonObject.getString(apiReqParams.MESSAGE).toString()

                        if (status.equals("1")) {
                            val object_response = jsonObject.getJSONObject(apiReqParams.RESPONSE)
                            var fname = object_response.getString(apiReqParams.FIRSTNAME).toString()
                            var lname = object_response.getString(apiReqParams.LASTNAME).toString()
                            balance = object_response.getString(apiReqParams.VBALANCE).toString()

                            curr_code = object_response.getString(apiReqParams.CURRENCY).toString()
                            var name = fname + " " + lname
                            System.out.println("balance:" + balance)
                        } else {
                            Toast.makeText(ctx,message,Toast.LENGTH_LONG).show()
                        }
                    } catch (e: JSONException) {
                        System.out.println("Request for SMS error : " + e.message)
                    }
                },
                Response.ErrorListener { error ->
                    System.out.println("Voucher Error: " + error.message)
                    val response = error.networkResponse
                    // On an HTTP error with a body, the body is parsed as JSON and its "error"
                    // value is toasted. Non-JSON bodies and bodies without that key produce no
                    // toast.
                    if (response != null && response.data != null) {
                        val json = String(response.data, Charsets.UTF_8)
                        val trimmedString = trimMessage(json, "error")
                        if (trimmedString != null) {
                            displayMessage(trimmedString)
                        }
                    }
                    hideDialog()
                }) {
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    params.put(apiReqParams.REQUEST, "get_userbalance")
                    params.put(apiReqParams.TOKEN, token)
                    params.put(apiReqParams.DEVICE_ID, deviceid)
                    return params
                }
            }
            println("Verification Url : " + stringRequest);
            CrashApplicationClass.getInstance()?.addToRequestQueue(stringRequest)
        }
    }

    /**
     * Reports true when a default network exists and is connected or connecting; activeNetworkInfo
     * is null when there is no default network.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        // The menu_main resource is inflated here; onPrepareOptionsMenu then chooses which of its
        // items are visible.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Only the logout item is handled here, and true is returned to consume it; every other
        // item falls through to the superclass.
        if (item!!.itemId == R.id.logout1) {
            item.isVisible = true
            val params = JSONObject()
            // Builds the logout payload from the credential snapshot taken in onCreate, so it
            // reflects the values stored at that time.
            params.put(apiReqParams!!.ID, vId)
            params.put(apiReqParams!!.USERNAME, username)
            params.put(apiReqParams!!.MobileType, apiReqParams!!.ANDROID)
            params.put(apiReqParams!!.DEVICE_ID, vDeviceID)
            params.put(apiReqParams!!.TOKEN, vToken)
            mainAct!!.showLogoutDialog(ctx, params)
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * findItem returns null for an id that is not in the inflated menu, so plan, action_search and
     * logout1 must all exist in menu_main or these calls throw.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.plan).setVisible(false)
        menu.findItem(R.id.action_search).setVisible(false)
        menu.findItem(R.id.logout1).setVisible(true)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Posts params as a JSON body to BASE_URL + path. The callback receives the parsed response on
     * any HTTP success, whatever its response code, and null on any Volley error, after the
     * user-facing feedback has been shown.
     */
    fun post(path: String, params: JSONObject, completionHandler: (response: JSONObject?) -> Unit) {
        showDialog()
        var apiReqParams = APIReqParam()
        URLCollection()
        var urlPath: String? = null
        urlPath = URLCollection.obj.BASE_URL + path
        showDialog()

        val req = object : JsonObjectRequest(
            Request.Method.POST, urlPath, params,
            object : com.android.volley.Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject) {
                    Log.d(TAG, "/post request OK! Response: " + response)

                    hideDialog()

                    var success: String? = null
                    var responseCode: String
                    // optString returns "" for a missing key, so a response without a response
                    // code matches neither branch below and produces no feedback beyond the
                    // callback.
                    success = response.optString(apiReqParams.SUCCESS)
                    responseCode = response.optString(apiReqParams.RESPONSECODE)

                    // Code "200" toasts the success text and clears the voucher field so the same
                    // code is not resent by accident.
                    if (responseCode.equals("200")) {
                        Toast.makeText(ctx, success.toString(), Toast.LENGTH_LONG).show()
                        edtVoucher.setText("")


                    } else if (responseCode.equals("401")) {
                        // Code "401" inside a successful HTTP response shows an account-inactive
                        // dialog. Its OK button marks the user logged out, sets has_been_quit and
                        // calls disconnect with this context.
                        val alertDialog = AlertDialog.Builder(ctx).create()
                        alertDialog.setTitle(R.string.account_inactive)

                        alertDialog.setButton(
                            "OK",
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    pref!!.setLoggedIn(false)
                                    prefProviderWrapper!!.setPreferenceBooleanValue("has_been_quit",true)
                                    var mainActivity = MainActivity()
                                    mainActivity.disconnect(true,ctx)
                                }
                            })
                        alertDialog.show()
                    }
                    completionHandler(response)
                }
            },
            object : com.android.volley.Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    VolleyLog.e(TAG, "/post request fail! Error: " + error.message)
                    hideDialog()

                    val response = error.networkResponse
                    // An HTTP 401 status shows the same account-inactive dialog, but this branch
                    // does not call setLoggedIn(false) before disconnecting.
                    if (response != null && response.statusCode == 401) {
                        val alertDialog = AlertDialog.Builder(ctx).create()
                        alertDialog.setTitle(R.string.account_inactive)

                        alertDialog.setButton(
                            "OK",
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    var mainActivity = MainActivity()
                                    prefProviderWrapper!!.setPreferenceBooleanValue("has_been_quit",true)
                                    mainActivity.disconnect(true,ctx)
                                }
                            })
                        alertDialog.show()

                    }else if (response != null && response.data != null) {
                        val json = String(response.data, Charsets.UTF_8)
                        val trimmedString = gc!!.trimMessage(json, "error")
                        if (trimmedString != null) {
                            gc!!.displayMessage(ctx, trimmedString)
                        }
                    }


                    completionHandler(null)
                }
            }) {

            // Every call sends a JSON content type and the x-auth-token value taken from
            // URLCollection.
            override fun getHeaders(): kotlin.collections.MutableMap<String, String> {
                val headers: HashMap<String, String> = HashMap<String, String>()
                headers.put("Content-Type", "application/json")
                val xauthtoken: String
                xauthtoken = URLCollection.obj.XAUTH_TOKEN

                headers.put("x-auth-token", xauthtoken)
                return headers
            }

        }
        // Replaces Volley's default retry policy with one built from a zero initial timeout and a
        // retry count of -1, keeping the default backoff multiplier.
        val socketTimeout = 0
        val retryPolicy = DefaultRetryPolicy(
            socketTimeout,
            -1,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        req.retryPolicy = retryPolicy
        // The request is tagged with TAG, so it can be cancelled as a group through the queue's
        // tag-based cancellation.
        CrashApplicationClass.getInstance()?.addToRequestQueue(req, TAG)

    }
    /**
     * Returns the string at key in the JSON text. It returns null when the text is not a JSON
     * object or the key is absent, since getString throws JSONException for a missing key and that
     * exception is caught here.
     */
    fun trimMessage(json:String, key:String):String?{
        var trimmedString:String? = null
        try {
            val obj = JSONObject(json)
            trimmedString = obj.getString(key)

        } catch (e: JSONException) {
            e.printStackTrace()

        }
        return  trimmedString
    }

}
