/*
 * Collects the new account's details, lets the user choose a country and a currency in
 * ListingScreen, and posts them as JSON to the backend's signup path with Volley. onClick sends
 * the two pickers to pick, and sends the button through isValid and a network check to
 * requestSignUp. onActivityResult turns each pick back into an id. countryId and currencyId are
 * written only by onActivityResult and read by isValid and requestSignUp, so a sign-up cannot be
 * sent before both pickers have returned. A response code of "200" stores the number, password and
 * OTP in PrefManager and opens OtpVerfication.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.calrevel.mobiledialer.CrashApplicationClass
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection

import dmax.dialog.SpotsDialog

import org.json.JSONObject

/**
 * Sign-up: the new account's details, with country and currency picked in ListingScreen. The
 * number is then verified with the OTP sent to it (OtpVerfication).
 */
class SignUp : AppCompatActivity(), View.OnClickListener {
    private val TAG = SignUp::class.java.simpleName
    /**
     * Request codes that tell the two ListingScreen results apart in onActivityResult.
     */
    private val PICK_COUNTRY = 1
    private val PICK_CURRENCY = 2
    private val EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"

    private lateinit var eFirstName: EditText
    private lateinit var eLastName: EditText
    private lateinit var eEmail: EditText
    private lateinit var eNumber: EditText
    private lateinit var ePassword: EditText
    private lateinit var tvCountry: TextView
    private lateinit var tvCurrency: TextView

    /**
     * Null until a pick returns; isValid also treats "-1" as no country chosen.
     */
    private var countryId: String? = null
    private var currencyId: String? = null
    /**
     * Set in onCreate; the !! uses below rely on onCreate having run first.
     */
    private var pref: PrefManager? = null
    private var gc: GlobalClass? = null
    private var apiReqParams: APIReqParam? = null
    private var spotDialog: SpotsDialog? = null
    private var ctx: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        ctx = this
        gc = GlobalClass.getInstance()
        pref = PrefManager(applicationContext)
        apiReqParams = APIReqParam()
        spotDialog = SpotsDialog(ctx, R.style.CustomSpotDialog)

        eFirstName = findViewById(R.id.eFirstName) as EditText
        eLastName = findViewById(R.id.eLastName) as EditText
        eEmail = findViewById(R.id.eEmail) as EditText
        eNumber = findViewById(R.id.eNumber) as EditText
        ePassword = findViewById(R.id.ePassword) as EditText
        tvCountry = findViewById(R.id.tvCountry) as TextView
        tvCurrency = findViewById(R.id.tvCurrency) as TextView
        tvCountry.setOnClickListener(this)
        tvCurrency.setOnClickListener(this)
        findViewById<View>(R.id.btnSignUp).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Both pickers open the same ListingScreen and are told apart by the "Country" extra
            // ("0" or "1") and by the request code.
            R.id.tvCountry -> pick("0", tvCountry, PICK_COUNTRY)
            R.id.tvCurrency -> pick("1", tvCurrency, PICK_CURRENCY)
            // Fields are checked before the network, so input errors show even offline.
            R.id.btnSignUp -> if (isValid()) {
                if (gc!!.isNetworkAvailable(ctx)) {
                    requestSignUp()
                } else {
                    gc!!.displayMessage(ctx, resources.getString(R.string.err_network))
                }
            }
        }
    }

    private fun pick(list: String, shown: TextView, requestCode: Int) {
        val intent = Intent(this, ListingScreen::class.java)
        intent.putExtra("Country", list)
        intent.putExtra("Countrydisplay", shown.text.toString())
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick keeps the earlier id and label.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        if (requestCode == PICK_COUNTRY) {
            // The country is looked up by its list position in GlobalClass's country record;
            // without "countryPostion" in the result, row 0 is taken.
            countryId = gc!!.getCountryRecord(ctx)[data.getIntExtra("countryPostion", 0)].id
            tvCountry.text = data.getStringExtra("spinnervalue1")
        } else if (requestCode == PICK_CURRENCY) {
            val name = data.getStringExtra("spinnervalue2")
            // The currency is matched by name, so when names repeat the first record wins.
            currencyId = gc!!.getCurrencyRecord(ctx).first { it.currencyName == name }.id
            tvCurrency.text = name
        }
    }

    private fun isValid(): Boolean {
        // Fields are checked in this order and only the first blank one gets an error: with first
        // and last name both empty, only the first name is marked.
        val fields = arrayOf(eFirstName to R.string.err_blank_fname, eLastName to R.string.err_blank_lname,
                eEmail to R.string.err_blank_email, eNumber to R.string.err_blank_mono, ePassword to R.string.err_blank_password)
        for ((field, error) in fields) {
            // Whitespace-only input counts as blank; the password is trimmed only for this check
            // and is sent as typed.
            if (field.text.toString().trim().isEmpty()) {
                field.error = resources.getString(error)
                return false
            }
        }
        if (!eEmail.text.toString().trim().matches(EMAIL_PATTERN.toRegex())) {
            eEmail.error = resources.getString(R.string.should_proper_email)
            return false
        }
        if (countryId == null || countryId == "-1") {
            showChoiceMissing(R.string.ent_country, CountryListDialogClickListener())
            return false
        }
        if (currencyId == null) {
            showChoiceMissing(R.string.ent_currency, CurrencyListDialogClickListener())
            return false
        }
        return true
    }

    private fun showChoiceMissing(message: Int, listener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, listener).show()
    }

    /**
     * Creates the account; the server sends the OTP that OtpVerfication then checks.
     */
    private fun requestSignUp() {
        // The progress dialog is dismissed in both the success listener and the error listener.
        spotDialog!!.show()
        gc!!.hideKeypad(this)
        // The same number and password are sent and, on success, stored, so the saved values match
        // what the server received.
        val number = eNumber.text.toString().trim()
        val password = ePassword.text.toString()
        val params = JSONObject()
        params.put(apiReqParams!!.FIRSTNAME, eFirstName.text.toString().trim())
        params.put(apiReqParams!!.LASTNAME, eLastName.text.toString().trim())
        params.put(apiReqParams!!.EMAIL, eEmail.text.toString().trim())
        params.put(apiReqParams!!.NUMBER, number)
        params.put(apiReqParams!!.PASSWORD, password)
        params.put(apiReqParams!!.COUNTRY_ID, countryId)
        params.put(apiReqParams!!.CURRENCY_ID, currencyId)
        params.put(apiReqParams!!.MobileType, apiReqParams!!.ANDROID)
        params.put(apiReqParams!!.DEVICE_ID, pref!!.getKEY_DeviceId())

        // BASE_URL is read from a system property on each call, so a changed property takes effect
        // on the next sign-up.
        val jsObjRequest = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + "signup",
                params, Response.Listener<JSONObject> { response ->
            Log.d(TAG, "/post request SignUp! Response: $response")
            spotDialog!!.dismiss()
            // Only the code "200" moves on; any other code just closes the progress dialog and
            // shows nothing.
            if (response.getString(apiReqParams!!.RESPONSECODE) == "200") {
                // Stored before OtpVerfication is started.
                pref!!.setKeySignUpNumber(number)
                pref!!.setKeyPassword(password)
                pref!!.setKey_OTPNUMBER(response.getString(apiReqParams!!.OTP_NUMBER))
                gc!!.displayMessage(ctx, response.getString(apiReqParams!!.SUCCESS))
                startActivity(Intent(this@SignUp, OtpVerfication::class.java))
            }
        }, Response.ErrorListener { error: VolleyError ->
            VolleyLog.e(TAG, "/post request fail! Error: ${error.message}")
            spotDialog!!.dismiss()
            // Without a response body, as after a timeout or a lost connection, the user sees no
            // message; otherwise trimMessage picks the "error" field out of the body.
            val networkResponse = error.networkResponse
            if (networkResponse != null && networkResponse.data != null) {
                val message = gc!!.trimMessage(String(networkResponse.data, Charsets.UTF_8), "error")
                if (message != null) {
                    gc!!.displayMessage(ctx, message)
                }
            }
        }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return headers
            }
        }
        // The request is tagged with TAG in the queue; ?. skips queuing when getInstance returns
        // null.
        CrashApplicationClass.getInstance()?.addToRequestQueue(jsObjRequest, TAG)
    }
}
