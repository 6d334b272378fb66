/*
 * Shows and edits the signed-in user's profile in a Fragment. onCreateView binds the views and
 * reads the stored sign-up credentials for id and token. Online, it fetches the profile with
 * getProfile; offline, it fills the form from those stored credentials, and both paths call
 * setCountry to fill the country spinner and select the stored country_id. The submit button runs
 * isValid, gathers the fields into JSON, and updateProfile posts them to the same profile endpoint
 * with an update action, saving name, email and number to preferences on a 200 reply. Both
 * requests show a SpotsDialog while pending and report HTTP errors through GlobalClass, and the
 * options menu offers logout through MainActivity.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.menucontent

import android.content.Context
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
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.calrevel.mobiledialer.CrashApplicationClass
import com.calrevel.mobiledialer.MainActivity
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.models.CountryList
import com.calrevel.mobiledialer.ui.view.java.model.Boast
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection
import com.calrevel.mobiledialer.utils.PreferencesProviderWrapper

import dmax.dialog.SpotsDialog

import org.json.JSONException
import org.json.JSONObject

/**
 * Receives clicks from both form buttons, because init registers the fragment itself as their
 * listener.
 */
class EditProfile : Fragment(), View.OnClickListener {


    /**
     * Used as the log tag and as the Volley request tag, so every request queued here carries the
     * same tag.
     */
    val TAG = EditProfile::class.java.simpleName

    /**
     * Filled from the stored sign-up credentials in onCreateView. vId and vToken go into every
     * profile request, and all four go into the logout JSON.
     */
    private var vId: String? = null
    private var vToken: String? = null
    private var vUsername: String? = null
    private var vDeviceID: String? = null
    private var btnEpSubmit: Button? = null
    private var btnEpreset: Button? = null
    // country id and name
    internal lateinit var countryID: String
    // "Country" until a country is picked from the spinner.
    internal var countryName: String = "Country"

    /**
     * These are lateinit, so reading them before the submit branch of onClick assigns them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fname: String
    lateinit var lname: String
    lateinit var emailId: String
    lateinit var mobile: String



    /**
     * Null until init runs; the methods below dereference them with !!, so they must only be
     * called after onCreateView.
     */
    private var etEPFirstName: EditText? = null
    private var etEPLastName: EditText? = null
    private var etEPEmailId: EditText? = null
    private var etEPMoNo: EditText? = null
    private var etEPCity: EditText? = null
    private var countryspin: Spinner? = null
    private var gc: GlobalClass? = null
    var spTxtView: TextView? = null
    /**
     * cslist holds the country display names in the same order as countrylist_records, so a
     * spinner position is read as an index into the record list.
     */
    lateinit var customerAdapter1: ArrayAdapter<String>
    lateinit var cslist: ArrayList<String>
    private var countrylist_records: ArrayList<CountryList>? = null

    private lateinit var ctx: Context
    private var rootv: View? = null
    private var spotDialog: SpotsDialog? = null

    private lateinit var signUpCredential: HashMap<String, String>
    private var pref: PrefManager? = null
    lateinit var shake: Animation

    private var etEPPostalCode: EditText? = null
    private var tvInvisibleCountryError: TextView? = null

    private lateinit var apiReqParams: APIReqParam
    private lateinit var prefProviderWrapper: PreferencesProviderWrapper
    private var mainAct: MainActivity? = null

    /**
     * Profile values as last loaded from the server or from preferences. country_id is also
     * overwritten by each spinner selection, and it is the value submit sends.
     */
    private var number: String? = null
    private var firstName: String? = null
    private var lastName: String? = null
    private var email: String? = null
    private var city: String? = null
    private var postal_code: String? = null
    private var country_id: String? = null
    private val EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"


    val WIZARD_PREF_NAME = "Register Preference"


    /**
     * Does nothing when the dialog is missing or already hidden, so both listeners can call it
     * without checking.
     */
    private fun hideDialog() {
        if (spotDialog != null) {
            if (spotDialog!!.isShowing)
                spotDialog!!.dismiss()
        }
    }

    /**
     * Skips show() when the dialog is already visible, so overlapping requests do not show it
     * twice.
     */
    private fun showDialog() {
        if (spotDialog != null) {
            if (!spotDialog!!.isShowing)
                spotDialog!!.show()
        }
    }

    /**
     * Posts id, token and a comma-separated list of wanted fields. On a "200" code it copies those
     * fields into members, fills the spinner and the text fields. The handler gets the raw
     * response on every success callback, even for other codes or parse failures, and gets null on
     * a network error.
     */
    fun getProfile(completionHandler: (JSONObject?) -> Unit) {

        showDialog()
        // The profile is read with a POST to the same endpoint that updateProfile uses.
        val postRequest: JSONObject = JSONObject()
        postRequest.put(apiReqParams.ID, vId)
        postRequest.put(apiReqParams.OBJECT_PARAMS, "first_name,last_name,email,number,postal_code,city,country_id")
        postRequest.put(apiReqParams.TOKEN, vToken)
        // Logs a copy parsed from the string form with the token removed, so the body actually
        // sent still carries the token.
        println("Get profile params: : " + JSONObject(postRequest.toString()).apply { remove(apiReqParams.TOKEN) })

        val request = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + "account/profile", postRequest,
                Response.Listener { response ->
                    Log.d(TAG, "/post GetProfile request OK! Response: " + response)
                    hideDialog()

                    try {
                        // The code is compared as a string. If the key is missing, getString
                        // throws, the catch below logs it, and the form is not filled.
                        if (response.getString(apiReqParams.RESPONSECODE) == "200")
                        {
                            println("Get profile response: : " + response)
                            // A missing key throws at that point, so fields read before it keep
                            // their new values while later ones and the whole form stay unchanged.
                            firstName = response.getString(apiReqParams.FIRSTNAME)
                            lastName = response.getString(apiReqParams.LASTNAME)
                            email   = response.getString(apiReqParams.EMAIL)
                            number   = response.getString(apiReqParams.NUMBER)
                            postal_code   = response.getString("postal_code")
                            city  = response.getString("city")
                            country_id  = response.getString("country_id")
                            // Runs after country_id is assigned, because setCountry selects the
                            // spinner entry whose id equals it.
                            setCountry()
                            etEPFirstName!!.setText(firstName)
                            etEPLastName!!.setText(lastName)
                            etEPEmailId!!.setText(email)
                            etEPMoNo!!.setText(number)
                            println("Get profile city: : " + city)
                            println("Get profile postal_code: : " + postal_code)
                            etEPCity!!.setText(city)
                            etEPPostalCode!!.setText(postal_code)
                        }
                    } catch (ex: JSONException) {
                        Log.d(TAG, "GetProfile JsonError " + ex.message)
                    }
                    // Called after the try/catch, so the handler runs whether or not the response
                    // parsed.
                    completionHandler(response)
                },
                Response.ErrorListener { error ->
                    hideDialog()
                    VolleyLog.e(TAG, "/post GetProfile request fail! Error: " + error.message)
                    // A 401 with a body opens an alert dialog. Any other status with a body shows
                    // the extracted "error" text if there is one. A failure with no response, such
                    // as no connection, only logs.
                    var networkResponse: NetworkResponse? = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        if (networkResponse.statusCode == 401) {
                            val result = String(networkResponse.data)
                            val message = gc!!.trimMessage(result, "error")
                            //AlertDialog
                            mainAct!!.showAlertDialog(message, ctx)

                        } else {
                            val result = String(networkResponse.data)
                            val message = gc!!.trimMessage(result, "error")
                            if (message != null) {
                                gc!!.displayMessage(ctx, message)
                            }
                        }

                    }
                    completionHandler(null)

                }) {
            // Sends the content type and a fixed x-auth-token header on each request; the user's
            // own token travels in the JSON body.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                params.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return params
            }
        }

        // Volley's HurlStack hands a 0 ms timeout to HttpURLConnection, where zero means no time
        // limit. A negative retry count makes DefaultRetryPolicy give up after the first failure.
        val socketTimeout = 0
        request.retryPolicy = DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // Adding request to volley request queue
        CrashApplicationClass.instance?.addToRequestQueue(request, TAG)
    }

    /**
     * Needs rootv to be inflated first. Registering this fragment on both buttons is what routes
     * their taps to onClick.
     */
    fun init() {

        etEPFirstName = rootv!!.findViewById<View>(R.id.ePfFirstName) as EditText?
        etEPLastName = rootv!!.findViewById<View>(R.id.ePfLastName) as EditText?
        etEPEmailId = rootv!!.findViewById<View>(R.id.ePfEmail) as EditText?
        etEPMoNo = rootv!!.findViewById<View>(R.id.ePfMobileNum) as EditText?
        etEPCity = rootv!!.findViewById<View>(R.id.ePfcity) as EditText?
        etEPPostalCode = rootv!!.findViewById<View>(R.id.ePfZipCode) as EditText?
        countryspin = rootv!!.findViewById<View>(R.id.country) as Spinner
        // A hidden view that isValid uses only to show and focus the country error.
        tvInvisibleCountryError = rootv!!.findViewById<View>(R.id.tvInvisibleCountryError) as TextView
        btnEpSubmit = rootv!!.findViewById<View>(R.id.pfBtnSubmit) as Button?
        btnEpreset = rootv!!.findViewById<View>(R.id.pfBtnReset) as Button?
        btnEpSubmit!!.setOnClickListener(this)
        btnEpreset!!.setOnClickListener(this)
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so at most one new error
     * appears per call. For example, with a first name filled and a last name blank, it sets the
     * last-name error, clears the first-name error and returns false.
     */
    fun isValid(): Boolean {
        if (etEPFirstName!!.text.toString().length == 0) {
            etEPFirstName!!.error = resources.getString(R.string.err_blank_fname)
            return false
        } else if (etEPLastName!!.text.toString().length == 0) {
            etEPLastName!!.error = resources.getString(R.string.err_blank_lname)
            etEPFirstName!!.error = null
            return false
        } else if (etEPEmailId!!.text.toString().length == 0) {
            etEPEmailId!!.error = resources.getString(R.string.err_blank_email)
            etEPFirstName!!.error = null
            etEPLastName!!.error = null
            return false
        } else if (!etEPEmailId!!.text.toString().matches(EMAIL_PATTERN.toRegex())) {
            etEPEmailId!!.error = resources.getString(R.string.should_proper_email)
            etEPFirstName!!.error = null
            etEPLastName!!.error = null
            return false
        } else if (etEPMoNo!!.text.toString().length == 0) {
            etEPMoNo!!.error = resources.getString(R.string.err_blank_mono)
            return false
        } else if (etEPCity!!.text.toString().length == 0) {
            etEPCity!!.error = resources.getString(R.string.err_zip_code)
            return false
        } else if (etEPPostalCode!!.text.toString().length == 0) {
            etEPPostalCode!!.error = resources.getString(R.string.err_city)
            return false
        } else if (countryName == "Country") {
            // A Spinner has no error state, so the error goes on its selected TextView (none while
            // no country is listed) and on a hidden TextView that also takes focus to show it.
            spTxtView = countryspin!!.selectedView as TextView?
            spTxtView?.error = resources.getString(R.string.ent_country)
            spTxtView?.requestFocus()
            // Reloaded on each failed country check and played on the spinner to draw attention to
            // it.
            shake = AnimationUtils.loadAnimation(ctx, R.anim.shake)

            countryspin!!.startAnimation(shake)
            tvInvisibleCountryError!!.requestFocus()
            tvInvisibleCountryError!!.setError(resources.getString(R.string.ent_country))
            return false
        } else {
            // All checks passed, so errors left over from earlier failed calls are cleared here.
            etEPFirstName!!.error = null
            etEPLastName!!.error = null
            etEPEmailId!!.error = null
            etEPPostalCode!!.error = null
            etEPCity!!.error = null
            tvInvisibleCountryError!!.error = null
            return true
        }
    }


    /**
     * Only the submit and reset ids are handled; other views are ignored.
     */
    override fun onClick(view: View) {

        when (view.id) {
            R.id.pfBtnSubmit -> {
                // Validation runs before any network check. When the network is unavailable
                // nothing is sent and this method shows no message.
                if (isValid()) {
                    gc!!.hideKeypad(activity)
                    if (gc!!.isNetworkAvailable(ctx)) {

                        // fname, lname, emailId and mobile are members because the updateProfile success
                        // listener writes them to preferences, so they must be assigned before the
                        // request is sent.
                        fname =  etEPFirstName!!.text.toString()
                        lname =  etEPLastName!!.text.toString()
                        emailId =  etEPEmailId!!.text.toString()
                        mobile =  etEPMoNo!!.text.toString()
                        city = etEPCity!!.text.toString()
                        postal_code =  etEPPostalCode!!.text.toString()
                        // Built as a map and then as JSONObject; updateProfile nests it as a
                        // string inside the outer request.
                        val updateProfileJsonObj: JSONObject
                        val updateParamsMap: MutableMap<String, String> = HashMap()

                        updateParamsMap.put(apiReqParams.FIRSTNAME, fname)
                        updateParamsMap.put(apiReqParams.LASTNAME, lname)
                        updateParamsMap.put(apiReqParams.EMAIL, emailId)
                        updateParamsMap.put(apiReqParams.NUMBER, mobile)
                        updateParamsMap.put("city", city!!)
                        updateParamsMap.put("postal_code", postal_code!!)
                        // Comes from the last spinner selection, or from the loaded profile if the
                        // user picked nothing.
                        updateParamsMap.put("country_id", country_id!!)
                        updateProfileJsonObj = JSONObject(updateParamsMap)
                        // The handler is empty because updateProfile's own listeners handle the
                        // dialog, messages and preferences.
                        updateProfile(updateProfileJsonObj) {  }
                    }
                }


            }
            // Clears the text fields, leaving the mobile number as it is, and selects position 0.
            // If that changes the selection, the listener set in setCountry updates country_id and
            // countryName.
            R.id.pfBtnReset -> {

                etEPFirstName!!.setText("")
                etEPLastName!!.setText("")
                etEPEmailId!!.setText("")
                etEPPostalCode!!.setText("")
                etEPCity!!.setText("")
                countryspin!!.setSelection(0)

            }
        }
    }

    /**
     * Needed so the fragment receives the options menu callbacks below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Clears the menu before inflating so entries already added do not stack; inflation only
     * happens on API 11 and above.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu!!.clear()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            inflater!!.inflate(R.menu.menu_main, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Order matters: ctx must be set before the dialog, PrefManager and wrapper are built. init
     * must run before the fields are filled or setCountry touches the spinner.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)

        rootv = inflater!!.inflate(R.layout.edit_profile, container, false)
        // The activity is attached by the time onCreateView runs, so it is used as the context for
        // everything built here.
        ctx = activity
        spotDialog = SpotsDialog(ctx, R.style.CustomSpotDialog)
        pref = PrefManager(ctx)
        gc  = GlobalClass.getInstance()
        apiReqParams = APIReqParam()
        prefProviderWrapper = PreferencesProviderWrapper(ctx)
        mainAct = MainActivity()
        cslist = ArrayList<String>()
        init()

        /*getting login credentials to prefill
        fname, lname, email, countryId, number*/
        signUpCredential = pref!!.getSignUpCredential()
        // Keys read from the map that PrefManager returns; a missing key gives null.
        vId = signUpCredential["id"]

        vToken = signUpCredential["token"]
        //User name in this case mobile number
        vUsername = signUpCredential["number"]
        vDeviceID = signUpCredential["device_id"]

        // Online, the form is filled when getProfile's reply arrives. Offline, it is filled at
        // once from stored keys, using "city_login" and "country_id_login" for city and country.
        if (gc!!.isNetworkAvailable(ctx)){
            gc!!.hideKeypad(activity)
            getProfile {  }
        }else{
            firstName = signUpCredential["first_name"]
            lastName = signUpCredential["last_name"]
            number = signUpCredential["number"]
            email = signUpCredential["email"]
            city = signUpCredential["city_login"]
            postal_code = signUpCredential["postal_code"]
            country_id = signUpCredential["country_id_login"]
            setCountry()
            etEPFirstName!!.setText(firstName)
            etEPLastName!!.setText(lastName)
            etEPEmailId!!.setText(email)
            etEPMoNo!!.setText(number)
            etEPCity!!.setText(city)
            etEPPostalCode!!.setText(postal_code)
        }
        return rootv
    }


    /**
     * Logout sends id, username, mobile type, device id and token through MainActivity's dialog,
     * or shows a toast when offline. It returns true either way to mark the item as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item!!.itemId
        if (id == R.id.logout1) {
            item.isVisible = true
            val logoutJson = JSONObject()
            logoutJson.put(apiReqParams.ID, vId)
            logoutJson.put(apiReqParams.USERNAME, vUsername)
            logoutJson.put(apiReqParams.MobileType, apiReqParams.ANDROID)
            logoutJson.put(apiReqParams.DEVICE_ID, vDeviceID)
            logoutJson.put(apiReqParams.TOKEN, vToken)

            if (gc!!.isNetworkAvailable(ctx)) {
                mainAct!!.showLogoutDialog(ctx, logoutJson)
            } else {
                Toast.makeText(ctx, R.string.network_not_available, Toast.LENGTH_SHORT).show()
            }

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Rebuilds the menu each time it is prepared and forces the logout item visible.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {

        menu!!.clear()
        activity.menuInflater.inflate(R.menu.menu_main, menu)
        menu.findItem(R.id.logout1).isVisible = true

        super.onPrepareOptionsMenu(menu)

    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Reads the country records from GlobalClass and appends each display value to cslist. It then
     * binds the spinner, installs the selection listener and selects the record matching
     * country_id. When no records exist the spinner stays empty and countryName keeps "Country",
     * so isValid fails on the country check.
     */
    fun setCountry() {
        if (gc!!.getCountryRecord(ctx) != null) {
            countrylist_records = gc!!.getCountryRecord(ctx)

            for (i in 0 until countrylist_records!!.size) {
                cslist.add(countrylist_records!!.get(i).value)
            }
            customerAdapter1 = ArrayAdapter(ctx, R.layout.spinner_bg, cslist)
            customerAdapter1.setDropDownViewResource(R.layout.spinner_bg)
            countryspin!!.adapter = customerAdapter1
            countrylist_records = gc!!.getCountryRecord(ctx)
            customerAdapter1 = ArrayAdapter(ctx, R.layout.spinner_bg, cslist)
            customerAdapter1.setDropDownViewResource(R.layout.spinner_bg)
            countryspin!!.adapter = customerAdapter1
            // Returns false, so the spinner's normal touch handling still runs.
            countryspin!!.setOnTouchListener { v, event -> false }
            countryspin!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    if (countryspin!!.getSelectedItem().toString().length == 0) {
                        gc!!.hideKeypad(activity)
                    }
                    // Uses the spinner position as an index into countrylist_records, which relies
                    // on cslist having been built in the same order.
                    country_id = countrylist_records!!.get(position).id
                    countryName = countrylist_records!!.get(position).value
                    if (countryName == "Country") {
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            })

            // Selects the last record whose id equals country_id; if none match, the selection is
            // left alone. For example, if country_id "5" matches the record at index 3, the
            // spinner moves to 3 and its listener sets countryName to that record's value.
            for (i in 0 until countrylist_records!!.size) {
                println("Country Lsit id : " + countrylist_records!!.get(i).id + " :: " + country_id)
                if (countrylist_records!!.get(i).id.equals(country_id)) {
                    println("Country Lsit id selected : " + countrylist_records!!.get(i).id + " :: " + country_id)
                    countryspin!!.setSelection(i)
                }
            }
        }
    }

    /**
     * Sends id, token, the action "update" and the field JSON as a string. On a "200" reply it
     * saves the new name, email and number to preferences, shows the server's success text and
     * marks the profile as updated through GlobalClass. Error handling and the handler contract
     * match getProfile.
     */
    fun updateProfile(jsonParams: JSONObject, completionHandler: (JSONObject?) -> Unit) {

        showDialog()
        val postRequest: JSONObject = JSONObject()
        postRequest.put(apiReqParams.ID, vId)
        postRequest.put(apiReqParams.OBJECT_UPDATE_PARAMS, jsonParams.toString())
        postRequest.put(apiReqParams.ACTION, "update")
        postRequest.put(apiReqParams.TOKEN, vToken)
        println("Updated profile params: : " + JSONObject(postRequest.toString()).apply { remove(apiReqParams.TOKEN) })

        val request = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + "account/profile", postRequest,
                Response.Listener { response ->
                    Log.d(TAG, "/post UpdateProfile request OK! Response: " + response)
                    hideDialog()

                    try {
                        // Read before the code check, so a missing success key throws and skips
                        // the whole 200 branch.
                        val success = response.getString(apiReqParams.SUCCESS)
                        if (response.getString(apiReqParams.RESPONSECODE) == "200")
                        {
                            println("Updated profile response: : " + response)
                            // Uses the members that onClick assigns before sending. They are
                            // lateinit, so reaching this line without going through onClick's
                            // submit branch throws.
                            pref!!.setUpdatedData(fname, lname, emailId, mobile)
                            Boast.makeText(activity, success, Toast.LENGTH_LONG).show()
                            gc!!.setProfileUpdate("yes", ctx)
                        }
                    } catch (ex: JSONException) {
                        Log.d(TAG, "UpdateProfile JsonError " + ex.message)
                    }
                    completionHandler(response)
                },
                Response.ErrorListener { error ->
                    hideDialog()
                    VolleyLog.e(TAG, "/post UpdateProfile request fail! Error: " + error.message)
                    var networkResponse: NetworkResponse? = error.networkResponse
                    // Same split as in getProfile: a 401 with a body opens an alert, any other
                    // status with a body shows the extracted "error" text if there is one, and no
                    // body only logs.
                    if (networkResponse != null && networkResponse.data != null) {
                        if (networkResponse.statusCode == 401) {
                            val result = String(networkResponse.data)
                            val message = gc!!.trimMessage(result, "error")
                            //AlertDialog
                            MainActivity().showAlertDialog(message, ctx)

                        } else {
                            val result = String(networkResponse.data)
                            val message = gc!!.trimMessage(result, "error")
                            if (message != null) {
                                gc!!.displayMessage(ctx, message)
                            }
                        }

                    }
                    completionHandler(null)

                }) {
            // Same headers as getProfile: content type plus the fixed x-auth-token, with the
            // user's token in the body.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                params.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return params
            }
        }

        // Same retry setup as getProfile: zero timeout and no retry after the first failure.
        val socketTimeout = 0
        request.retryPolicy = DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // Adding request to volley request queue
        CrashApplicationClass.instance?.addToRequestQueue(request, TAG)


    }

}
