/*
 * Runs a two-step balance transfer screen. The user types an account number twice and an amount,
 * and a submit that passes validation first posts a transfer_currency action to the refill
 * endpoint to learn the converted amount. A 200 reply opens the inner confirmation dialog, whose
 * yes button posts the actual transfer action to the same endpoint. Both requests take id and
 * token from the stored sign-up credential, send the same two headers and share the spotDialog
 * progress indicator, which is shown before queuing and hidden in each listener. The dialog writes
 * to the activity's pref and amountstring fields and reads its form fields when it is created.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.payment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.Window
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
import com.calrevel.mobiledialer.CrashApplicationClass
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection

import dmax.dialog.SpotsDialog

import org.json.JSONException
import org.json.JSONObject

class BalanceTransfer_fragment : AppCompatActivity() {
    lateinit var ctx: Context
    internal var tool: Toolbar? = null
    internal var tv: TextView? = null
    /**
     * Refilled from the stored credential at the start of each request, so a credential change is
     * picked up on the next submit.
     */
    private var token: String? = null
    private var idd: String? = null
    lateinit var username: EditText
    lateinit var amount: EditText
    lateinit var confUsername: EditText
    lateinit var submit: Button
    lateinit var reset: Button
    internal var device_id: String? = null
    internal var number: String? = null
    var gc: GlobalClass? = null
    /**
     * Built in onCreate; while it is null, showDialog and hideDialog do nothing.
     */
    internal var spotDialog: AlertDialog? = null
    lateinit var pref: PrefManager
    lateinit var credential: HashMap<String, String>
    /**
     * Set on submit and again when the confirmation dialog is created; the yes button sends
     * whatever value it holds then.
     */
    lateinit var amountstring: String

    /**
     * First step of the flow: asks the server what the entered amount converts to and, on a 200
     * reply, opens the confirmation dialog instead of moving money.
     */
    private fun balanceCurrencyChanging(accountnumber: String, amountst: String) {
        showDialog()
        pref = PrefManager(ctx.applicationContext)
        // For an entered "50" and a stored currency "EUR", the dialog will show "50 EUR".
        val amountWithCurrency: String = amountst + " " + pref.getCurrency()
        credential = pref.getSignUpCredential()
        // token
        token = credential.get("token")
        // user id
        idd = credential.get("id")
        val params = HashMap<String, String?>()
        params.put("id", idd)
        params.put("token", token)
        params.put("transfer_number", accountnumber)
        params.put("amount", amountst)
        params.put("action", "transfer_currency")

        println("Balance Currency changing Params::::::" + params.toString())

        val jsonObjReq = object : JsonObjectRequest(Request.Method.POST,
                URLCollection.obj.BASE_URL + "refill", JSONObject(params as Map<String, String>),
                Response.Listener { response ->
                    hideDialog()
                    try {
                        println("Balance Currency changing response::::::" + response)
                        // getString turns a numeric code into text, so both 200 and "200" match;
                        // any other code silently ends the flow with only the progress dialog
                        // hidden.
                        if (JSONObject(response.toString()).getString("response_code").equals("200")) {
                            val new_amount: String? = response.getString("converted_amount")
                            // Passes the server's converted_amount and the local
                            // amount-with-currency so the user sees both before confirming.
                            CustomDialogClass(this@BalanceTransfer_fragment, new_amount!!, amountWithCurrency).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            hideDialog()
            VolleyLog.e("Error: ", error.message)
            val networkResponse = error.networkResponse
            // Without a response body (for example no connection), nothing is shown beyond hiding
            // the progress dialog.
            if (networkResponse != null && networkResponse.data != null) {
                val jsonError = String(networkResponse.data, Charsets.UTF_8)
                // A body such as {"error":"Invalid account"} is shown as the toast "Invalid
                // account"; a non-JSON body or a missing error key gives null and no toast.
                var message: String? = trimMessage(jsonError, "error")
                if (message != null) {
                    displayMessage(message)
                }
                // Calling hideDialog a second time is harmless because it checks isShowing first.
                hideDialog()
            }
        }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", "application/json")
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return headers
            }
        }

        // A timeout of 0 with a retry count of -1 leaves Volley no further attempt, so a failure
        // reaches the error listener once.
        jsonObjReq.setRetryPolicy(DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        // Disabling request cache
        jsonObjReq.setShouldCache(false)
        // Adding request to request queue
        CrashApplicationClass.instance!!.addToRequestQueue(jsonObjReq, BalanceTransfer_fragment.TAG)
    }

    /**
     * Second step, run only from the dialog's yes button: posts the transfer action with the
     * account number and amount.
     */
    private fun balanceTransfer(accountnumber: String, amountst: String) {
        showDialog()
        pref = PrefManager(ctx.applicationContext)

        credential = pref.getSignUpCredential()

        // token
        token = credential.get("token")

        // user id
        idd = credential.get("id")


        val params = HashMap<String, String?>()
        params.put("id", idd)
        params.put("token", token)
        params.put("account_number", accountnumber)
        params.put("amount", amountst)
        params.put("action", "transfer")

        println("Balance Transfer : Params::::::" + JSONObject(params as Map<String, String>) + " URL: " + URLCollection.obj.BASE_URL + "refill")

        val jsonObjReq = object : JsonObjectRequest(Request.Method.POST,
                URLCollection.obj.BASE_URL + "refill", JSONObject(params as Map<String, String>),
                Response.Listener { response ->
                    hideDialog()
                    try {
                        var reponse_json: JSONObject = JSONObject(response.toString())
                        // Read before the code is checked, so a reply without a success key throws
                        // here and is swallowed by the catch, with no toast and no clearing even
                        // for a 200.
                        var message = reponse_json.getString("success")
                        println("Balance Transfer : Response::::::" + response)
                        if (reponse_json.getString("response_code").equals("200")) {
                            Toast.makeText(ctx.applicationContext, message, Toast.LENGTH_SHORT).show()
                            // Clearing the form after a successful transfer keeps a second submit
                            // from resending the same request.
                            username.setText("")
                            amount.setText("")
                            confUsername.setText("")
                            pref.setKeyDigitsOnTextWatcher("")
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }, Response.ErrorListener { error ->
            hideDialog()
            VolleyLog.e("Error: ", error.message)
            val networkResponse = error.networkResponse
            println("Balance Transfer : Response err ::::::" + networkResponse)
            if (networkResponse != null && networkResponse.data != null) {
                val jsonError = String(networkResponse.data, Charsets.UTF_8)
                var message: String? = trimMessage(jsonError, "error")
                if (message != null) {
                    displayMessage(message)
                }
                hideDialog()
            }
        }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", "application/json")
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return headers
            }
        }

        // As for the currency request: the transfer is waited for and never re-sent by Volley, so
        // a slow answer cannot move the money twice.
        jsonObjReq.setRetryPolicy(DefaultRetryPolicy(
                0,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
        // Adding request to request queue
        CrashApplicationClass.instance!!.addToRequestQueue(jsonObjReq, BalanceTransfer_fragment.TAG)
    }

    /**
     * Safe to call any number of times; it only dismisses a dialog that is showing.
     */
    private fun hideDialog() {
        if (spotDialog != null) {
            if (spotDialog!!.isShowing) spotDialog!!.dismiss()
        }
    }

    /**
     * Mirrors hideDialog: it only shows a dialog that exists and is hidden.
     */
    private fun showDialog() {
        if (spotDialog != null) {
            if (!spotDialog!!.isShowing) spotDialog!!.show()
        }
    }

    fun displayMessage(toastString: String) {
        Toast.makeText(ctx.applicationContext, toastString, Toast.LENGTH_LONG).show()
    }

    /**
     * Returns the string under key, or null when json does not parse or lacks that key, because
     * getString throws instead of returning null.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_balance_transfer)

        // Must be set before any request runs, since both request methods and displayMessage read
        // ctx.
        ctx = this

        username = findViewById<View>(R.id.usernamebal) as EditText
        amount = findViewById<View>(R.id.amountbal) as EditText
        confUsername = findViewById<View>(R.id.conf_amountbal) as EditText

        submit = findViewById<View>(R.id.submitbal) as Button
        reset = findViewById<View>(R.id.clearbal) as Button


        // Created once here and reused for both requests.
        spotDialog = SpotsDialog(ctx, R.style.CustomSpotDialog)

        tool = findViewById<View>(R.id.toolbar) as Toolbar
        tv = findViewById<View>(R.id.toolbar_text) as TextView
        setSupportActionBar(tool)
        pref = PrefManager(ctx.applicationContext)
        // The same value is written again when the confirmation dialog is created.
        pref.setCALL_API("no")

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        println("Astpp Dialer : Recording oncreate")

        gc = GlobalClass.getInstance()

        tv!!.setText(R.string.balancetransfer)
        tv!!.setTextColor(resources.getColor(R.color.recordingandcodec))


        tool!!.setNavigationIcon(resources.getDrawable(R.drawable.backarrow))
        tool!!.setNavigationOnClickListener { onBackPressed() }

        // Checks run in order and only the first failure sets an error: for account "1001" and
        // confirmation "1002", the mismatch error shows and the amount is not checked.
        submit.setOnClickListener(object : View.OnClickListener {

            override fun onClick(arg: View) {
                gc!!.hideKeypad(this@BalanceTransfer_fragment)
                var username_text = username.text.toString()
                amountstring = amount.text.toString()
                if (username.text.toString().length == 0) {
                    username.setError(resources.getString(R.string.account_num_error))
                } else if (confUsername.text.toString().length == 0) {
                    confUsername.setError(resources.getString(R.string.account_confnum_error))
                } else if (!(username.text.toString().equals(confUsername.text.toString()))) {
                    confUsername.setError(resources.getString(R.string.conf_amount_error))
                } else if (amount.text.toString().length == 0) {
                    amount.setError(resources.getString(R.string.amount_error))
                } else if (amount.text.toString().equals("0")) {
                    amount.setError(resources.getString(R.string.amountzero_error))
                } else {
                    // strip leading zeros from the entered amount
                    amountstring = amount.text.toString().replaceFirst("^0*".toRegex(), "")
                    println("amount display 1" + amountstring)
                    // Without a network the user gets a toast and no request is queued.
                    if (GlobalClass.getInstance().isNetworkAvailable(ctx)) {
                        balanceCurrencyChanging(username_text, amountstring)
                    } else {
                        Toast.makeText(
                                ctx,
                                resources.getString(R.string.network_not_available),
                                Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })

        // Empties the three fields only; unlike a successful transfer, it leaves the key-digits
        // preference untouched.
        reset.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View) {
                username.setText("")
                amount.setText("")
                confUsername.setText("")

            }
        })
    }

    /**
     * Inner class, so it reads the activity's username and amount fields and calls its
     * balanceTransfer; the constructor's ctx and amounts are copied into same-named properties in
     * init.
     */
    inner class CustomDialogClass(ctx: Context, converted_amount: String, entered_amount: String) : Dialog(ctx), View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btn_yes -> {
                    // The transfer is queued before dismiss; the activity's progress dialog tracks
                    // it after this dialog closes.
                    balanceTransfer(usernamestring, amountstring)
                    dismiss()
                }
                // Declining only closes the dialog; the form keeps its values so the user can edit
                // and resubmit.
                R.id.btn_no -> dismiss()
                else -> {
                }
            }
        }

        var ctx: Context? = null
        lateinit var d: Dialog
        lateinit var yes: Button
        lateinit var no: Button
        lateinit var txtAccount: TextView
        var converted_amount: String? = null
        lateinit var entered_amount: String
        lateinit var usernamestring: String

        /**
         * Copies the constructor values into the properties, which the parameters shadow by name.
         */
        init {
            this.ctx = ctx
            this.converted_amount = converted_amount
            this.entered_amount = entered_amount

        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.blance_transfer_dialog)
            yes = findViewById<View>(R.id.btn_yes) as Button
            no = findViewById<View>(R.id.btn_no) as Button
            txtAccount = findViewById<View>(R.id.txt_account_number) as TextView
            // Writes the outer activity's pref field, since the dialog declares none of its own.
            pref = PrefManager(ctx!!.applicationContext)
            // The account number is taken from the form when the dialog is built, not from the
            // value that was validated on submit.
            usernamestring = username.text.toString()
            amountstring = amount.text.toString()
            // For "50 EUR", a converted amount of "12.5" and account "1001", this reads "You are
            // going to transfer", then "50 EUR(12.5) to", then "account : 1001." and the question,
            // across separate lines.
            txtAccount.setText("You are going to transfer \n" + entered_amount + "(" + converted_amount + ") to " + "\naccount : " + usernamestring + "." + "\n Are you sure you want to proceed?")
            yes.setOnClickListener(this)
            no.setOnClickListener(this)
            pref.setCALL_API("no")
        }

    }


    companion object {

        /**
         * Tag attached to both requests when they are added to the shared request queue.
         */
        val TAG = "Balance_Transfer"
        val WIZARD_PREF_NAME = "Register Preference"
    }
}
