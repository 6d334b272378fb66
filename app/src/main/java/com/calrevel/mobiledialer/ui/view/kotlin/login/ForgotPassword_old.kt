/*
 * Lets a user request a password reset by entering a phone number with a country dialing code
 * chosen from a spinner. onResume fills the spinner from country records held by GlobalClass and
 * preselects the one whose name matches the country name stored in preferences. Picking an item
 * updates the code label and the input hint. The submit button and the keyboard Done action both
 * validate the field, then call requestForgotPassword, which posts the code plus number to the
 * forgot_password endpoint through the app's Volley queue. The progress dialog is shown before the
 * request and hidden in both the success and error callbacks.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.calrevel.mobiledialer.CrashApplicationClass
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.models.CountryList
import com.calrevel.mobiledialer.ui.view.java.model.Boast
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection

import dmax.dialog.SpotsDialog

import org.json.JSONObject

class ForgotPassword_old : AppCompatActivity(), View.OnClickListener {

    val TAG = ForgotPassword_old::class.java.simpleName
    private var sEmail: String? = null
    private var sMobile: String? = null
    private lateinit var eEmail: EditText
    private var btnSubmit: Button? = null
    private var apiReqParams: APIReqParam? = null
    lateinit var countryspin: Spinner
    internal var customerAdapter1: ArrayAdapter<String>? = null
    private var countrylist_records: ArrayList<CountryList>? = null
    internal var cslist: ArrayList<String>? = null
    private var gc: GlobalClass? = null
    internal var countryNameFromGPS: String? = null
    internal var countryName: String? = null
    internal var countryID: String? = null
    internal var pos: Int = 0
    private var code: TextView? = null
    var selectedText: TextView? = null
    internal var pref: PrefManager? = null
    private val EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"

    internal var country_name: String? = null
    internal var country_code: String? = null
    internal var country_id: String? = null
    private var size: Int? = null

    private var spotDialog: SpotsDialog? = null
    private var ctx: Context? = null
    val PREMISSION_CONTACT_REQUEST_CODE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_password)
        ctx = this
        gc = GlobalClass.getInstance()
        apiReqParams = APIReqParam()
        eEmail = findViewById(R.id.eEmail) as EditText
        btnSubmit = findViewById(R.id.btnSubmit) as Button
        spotDialog = SpotsDialog(ctx, R.style.CustomSpotDialog)

        countryspin = findViewById(R.id.country) as Spinner
        code = findViewById(R.id.cntrycode) as TextView

        pref = PrefManager(ctx)
        pref!!.setCALL_API("no")
        countrylist_records = java.util.ArrayList<CountryList>()
        cslist = ArrayList<String>()
        // Stored country name; onResume compares it case-insensitively with each record's value to
        // choose the starting spinner entry.
        countryNameFromGPS = pref!!.countryName

        // Tablets get a fixed 20 pixel button text size, in raw pixels (COMPLEX_UNIT_PX), so it is
        // not scaled by screen density.
        if (gc!!.isTablet(this)) {
            size = 20
            btnSubmit!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, size!!.toFloat())
        }

        // Only IME_ACTION_DONE submits, through the same path as the button. Returning false
        // leaves the keyboard's default handling of the action in place.
        eEmail.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onEditorAction()
            }
            false
        }
        btnSubmit!!.setOnClickListener(this)

        countryspin.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (countryspin.getSelectedItem().toString().length == 0) {
                    gc!!.hideKeypad(this@ForgotPassword_old)
                }

                // Styles the visible selected-item view; any failure, such as no child view yet,
                // is only printed so the code and hint updates below still run.
                try {
                    selectedText = parent!!.getChildAt(0) as TextView
                    selectedText!!.setTextColor(resources.getColor(R.color.white))
                    val type = Typeface.createFromAsset(ctx!!.getAssets(), "fonts/OpenSans_Regular.ttf")
                    selectedText!!.setTypeface(type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // position indexes countrylist_records directly, which lines up because onResume
                // builds cslist from those records in the same order.
                countryID = countrylist_records!![position].id
                countryName = countrylist_records!![position].value
                // The entry valued "Country" is the placeholder: it clears the code prefix and
                // restores the phone-number hint, while any real country shows its dialing code
                // and empties the hint.
                if (countryName.equals("Country")) {
                    ctx!!.getResources().getDrawable(R.drawable.iv_mobile_no)
                    code!!.setText(null)
                    eEmail.setHint(R.string.hint_phonenumber)
                    eEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                } else {
                    code!!.setText(countrylist_records!![position].countrycode)
                    eEmail.hint = ""
                    eEmail.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        })
    }

    /**
     * Only checks that the field is not empty, setting or clearing the field's error to match; the
     * text is cached in sEmail for the request.
     */
    fun isValid(): Boolean {
        var isValid = true

        sEmail = eEmail.text.toString()

        if (sEmail!!.length == 0) {
            isValid = false
            eEmail.error = resources.getString(R.string.ent_ph_no)
        } else {
            eEmail.error = null
        }
        return isValid
    }

    /**
     * Back opens Login and finishes this screen rather than returning to whatever was below it.
     */
    override fun onBackPressed() {
        val i = Intent(this, Login::class.java)
        startActivity(i)
        finish()
    }

    override fun onClick(v: View) {
        when (v.getId()) {
            // If validation fails, the field error is left showing; if there is no network, a
            // toast appears and no request is sent.
            R.id.btnSubmit -> if (isValid()) {
                sEmail = eEmail.text.toString()
                if (gc!!.isNetworkAvailable(ctx)) {
                    requestForgotPassword { }
                } else {
                    Boast.makeText(applicationContext, resources.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Both branches return false, so callers get the same value whether or not a request was sent.
     */
    fun onEditorAction(): Boolean {
        if (isValid()) {
            sEmail = eEmail.text.toString()
            if (gc!!.isNetworkAvailable(ctx)) {
                requestForgotPassword { }
            } else {
                Boast.makeText(applicationContext, resources.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()
            }
            return false
        }
        return false
    }

    /**
     * The isShowing checks make both dialog helpers do nothing when the dialog is already in the
     * wanted state.
     */
    private fun hideDialog() {
        spotDialog?.let {
            if (it.isShowing)
                it.dismiss()
        }
    }

    private fun showDialog() {
        spotDialog?.let {
            if (!it.isShowing)
                it.show()
        }
    }

    override fun onResume() {
        super.onResume()

        // When no country records are cached, the spinner keeps no entries and at most a
        // no-network toast is shown.
        if (gc!!.getCountryRecord(ctx) != null) {
            countryspin = findViewById<View>(R.id.country) as Spinner
            countrylist_records = gc!!.getCountryRecord(ctx)
            customerAdapter1 = ArrayAdapter(ctx, R.layout.spinner_bg, cslist)
            customerAdapter1!!.setDropDownViewResource(R.layout.spinner_bg)
            countryspin.setAdapter(customerAdapter1)

            // A later resume builds the list again from the records.
            cslist!!.clear()
            // Each record's value is added to the spinner list. When a stored country name exists,
            // a case-insensitive match selects that index, saves it in pos and shows its dialing
            // code. Example: stored "france" matches a record valued "France" at index 3, so pos
            // becomes 3.
            for (i in 0..countrylist_records!!.size - 1) {
                cslist!!.add(countrylist_records!![i].value)
                if (countryNameFromGPS != null) {
                    val ccode_replace = countrylist_records!![i].countrycode
                    val country_replace = countrylist_records!![i].value
                    val countryNameFromGPS_ = countryNameFromGPS!!.toUpperCase()
                    if (countryNameFromGPS_.equals(country_replace.toUpperCase())) {
                        countryspin.setSelection(i)
                        pos = i
                        code!!.setText(ccode_replace)
                    }
                } else {
                    // With no stored name, the selection is reset to the first entry on each pass.
                    countryspin.setSelection(0)
                }
            }


            // The adapter is rebuilt over the now-filled cslist so the spinner shows the complete
            // list.
            countrylist_records = gc!!.getCountryRecord(ctx)
            customerAdapter1 = ArrayAdapter(ctx, R.layout.spinner_bg, cslist)
            customerAdapter1!!.setDropDownViewResource(R.layout.spinner_bg)
            countryspin.setAdapter(customerAdapter1)
            // Returning false lets touches reach the spinner's normal handling.
            countryspin.setOnTouchListener { v, event ->
                false
            }
        } else {
            if (!gc!!.isNetworkAvailable(ctx)) {
                Boast.makeText(applicationContext, resources.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()
            }
        }

        try {
            // Reapplies pos after the adapter change. The catch also covers customerAdapter1 still
            // being null when no records were available.
            countryspin.setSelection(pos)
            customerAdapter1!!.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    fun requestForgotPassword(completionHandler: (JSONObject?) -> Unit) {
        showDialog()
        gc!!.hideKeypad(this)
        // The username is the code label text followed directly by the number. For example, code
        // "44" and number "7700900123" give "447700900123". With the placeholder country the label
        // is empty, so only the number is sent.
        val user_id = code!!.text.toString() +""+ sEmail
        val params = JSONObject()
        params.put(apiReqParams!!.USERNAME, user_id)
        System.out.println("Forgot pass params::: $params")

        val jsObjRequest = object : JsonObjectRequest(Request.Method.POST, URLCollection.BASE_URL + "signup/forgot_password", params, Response.Listener<JSONObject> { response ->
            Log.d(TAG, "/post request Forgot Password! Response: " + response)
            hideDialog()
            // Only a RESPONSECODE equal to the string "200" counts as success. It shows the
            // server's SUCCESS message and returns to Login with CLEAR_TOP, then finishes this
            // screen.
            if (response.getString(apiReqParams!!.RESPONSECODE) == "200") {
                System.out.println("Forgot pass response::: $response")
                val response_msg = response.getString(apiReqParams!!.SUCCESS)
                Boast.makeText(applicationContext, response_msg, Toast.LENGTH_LONG).show()
                val i = Intent(this@ForgotPassword_old, Login::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(i)
                finish()
            }

            // The handler runs for every successful HTTP response, including ones whose code is
            // not "200".
            completionHandler(response)
        }, Response.ErrorListener { error ->
            VolleyLog.e(TAG, "/post request fail! Error: " + error.message)
            val networkResponse = error.networkResponse
            // When the failure carries a body, its "error" field, extracted by trimMessage, is
            // shown to the user.
            if (networkResponse != null && networkResponse.data != null) {
                val errorresponse = String(networkResponse.data)
                val result = gc!!.trimMessage(errorresponse, "error")
                if (result != null) {
                    gc!!.displayMessage(ctx, result)
                }
            }

            hideDialog()
            // The handler gets null on failure so callers can tell it apart from a server
            // response.
            completionHandler(null)

        }) {
            // Every request sends the shared content type and auth token from URLCollection as
            // headers.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = URLCollection.CONTENT_TYPE
                headers["x-auth-token"] = URLCollection.XAUTH_TOKEN
                return headers
            }
        }

        // The request is added to the application-wide queue with TAG as its tag.
        CrashApplicationClass.getInstance()?.addToRequestQueue(jsObjRequest, TAG)
    }
}
