/*
 * Shows a list of call rates fetched from a server, with a country spinner that narrows the rate
 * request and text fields that filter the rows already loaded. onCreate builds the country-list
 * parameters from stored sign-up credentials and, when the network is up, starts two Volley POSTs
 * together: callrates for the rates and requestForCountryList for the spinner. Picking a country
 * stores its code in countryCode, and the button re-sends the rate request with that code; before
 * any pick, "-1" is sent. Both requests share one progress dialog, and their handlers show server
 * messages or errors in the empty TextView. Typing in the search field or the toolbar SearchView
 * runs the rate adapter's filter, and a broadcast toggles the "No Record(s) Found." text.
 */
package com.calrevel.mobiledialer.ui.view.kotlin

import android.app.AlertDialog
import android.app.SearchManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calrevel.mobiledialer.CrashApplicationClass
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.api.SipProfile
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.models.CountryInfo
import com.calrevel.mobiledialer.ui.view.java.adapter.CallRateAdapter
import com.calrevel.mobiledialer.ui.view.java.model.RateList
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection

import dmax.dialog.SpotsDialog

import org.json.JSONException
import org.json.JSONObject

class CallRateList : AppCompatActivity(),
    SearchView.OnQueryTextListener,
    View.OnTouchListener {

    lateinit var token: String
    lateinit var id: String
    lateinit var rate_list: RateList
    lateinit var call_rate_records: ArrayList<RateList>
    internal var spotDialog: AlertDialog? = null
    lateinit var ctx: Context
    internal var textChange: Boolean = true
    lateinit var text: String
    lateinit var country_id: String
    lateinit var idd: String
    internal var gc = GlobalClass()
    lateinit var apiReqParam: APIReqParam
    lateinit var countryName: String
    lateinit var tool: Toolbar
    lateinit var tv: TextView
    lateinit var btn: Button
    lateinit var empty: TextView
    lateinit var pref: PrefManager
    internal var img_path: String? = ""
    /**
     * Stays "-1" until the spinner's listener sets it from a selected record.
     */
    internal var countryId: String = "-1"
    /**
     * Sent as the country code in every rate request. It starts as "-1", so the first request from
     * onCreate carries "-1".
     */
    internal var countryCode: String = "-1"
    private var country_pos = ""
    /**
     * Filled in step with cslist, so a spinner position indexes the matching CountryInfo here.
     */
    private var csrecord: ArrayList<CountryInfo>? = null
    private var cslist: ArrayList<String>? = null
    private var countrydp: Spinner? = null
    private var etAllContSearch: EditText? = null
    lateinit var call_rate_list: ArrayList<String>
    private var rList: List<RateList> = ArrayList()
    private var list: ListView? = null
    internal var connect_cost: String? = null
    internal var country_name: String? = null
    internal var currency_1: String? = null
    internal var cost: String? = null
    internal var currency_2: String? = null
    /**
     * Stays null until the first rate row arrives, which is why every filter call checks it first.
     */
    private var mAdapter: CallRateAdapter? = null
    private lateinit var apiReqParams: APIReqParam
    private lateinit var credential: HashMap<String, String>
    internal var username: String? = null

    private var adapter: ArrayAdapter<*>? = null
    private var mSearchTw: TextWatcher? = null

    lateinit var objParams: String
    lateinit var objLimitParams: String
    /**
     * Built in onCreate and read by requestForCountryList, so it must be filled before that
     * request starts.
     */
    lateinit var hCountyParams: HashMap<String, String>

    /**
     * Toggles the empty-state text when the no-record broadcast arrives. The intent must carry
     * extras, because the `!!` throws otherwise. A flag of "1" shows the message; any other flag,
     * or a missing one, makes the view INVISIBLE.
     */
    private val mNoRecordFound = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.calrevel.mobiledialer.callRate.no_record_found") {
                val bundle = intent.extras!!
                val flag = bundle.getString("flag")
                if (flag == "1") {
                    empty.text = "No Record(s) Found."
                    empty.visibility = View.VISIBLE
                } else {
                    empty.visibility = View.INVISIBLE
                }
            }
        }
    }


    /**
     * Wires the views and the search field, builds the country request parameters, starts both
     * requests when online, and registers the no-record receiver last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_rate__list)

        tool = findViewById(R.id.toolbar) as Toolbar
        tv = findViewById(R.id.toolbar_text) as TextView
        setSupportActionBar(tool)
        // setSupportActionBar must run first, or supportActionBar is null here and the `!!`
        // throws.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        ctx = this
        apiReqParam = APIReqParam()
        tv.text = resources.getString(R.string.call_rates)
        spotDialog = SpotsDialog(this, R.style.CustomSpotDialog)
        btn = findViewById(R.id.btn) as Button

        tool.navigationIcon = resources.getDrawable(R.drawable.backarrow)
        tool.setNavigationOnClickListener { onBackPressed() }
        gc.hideKeypad(this)

        apiReqParams = APIReqParam()
        countrydp = findViewById(R.id.countryDropdown) as Spinner
        etAllContSearch = findViewById(R.id.etAllContSearch) as EditText
        etAllContSearch!!.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.search_icon,
            0,
            0,
            0
        )
        empty = findViewById(R.id.empty) as TextView
        list = findViewById(R.id.callratelist) as ListView

        mSearchTw = object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                if (etAllContSearch!!.text.toString().isNotEmpty() && etAllContSearch!!.text.toString() !== "") { }
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The watcher calls its own afterTextChanged with the current text, so that hook
                // runs on every change as well.
                afterTextChanged(etAllContSearch!!.text)
                var no = etAllContSearch!!.text.toString()
                // Show the clear icon while there is non-blank text, the search icon otherwise
                if (etAllContSearch!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                    etAllContSearch!!.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.closesicon,
                        0
                    )
                } else {
                    etAllContSearch!!.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.search_icon,
                        0,
                        0,
                        0
                    )
                }

                if (mAdapter != null) {
                    // Filters by the new text s. mAdapter is replaced on every rate response, so
                    // only the newest adapter is filtered.
                    mAdapter!!.filter.filter(s)
                    println("on text change a")
                }

                if (username != null) {
                    if (username!!.isNotEmpty()) {
                        no = no.replace("[^0-9]".toRegex(), "")
                        if (no.length >= 5) {
                            if (textChange) {
                                if (no.length % 2 == 0) {
                                }
                                if (no.length >= 10) {
                                }
                            }
                        } else if (no.length < 5) {

                        }
                    } else {
                        Log.d("Error in username", "Username is not valid!")
                    }
                } else {
                    Log.d("Error in username", "Username is null!")
                }
                // text gets the field's contents. Non-digits are stripped only when username is
                // non-empty; for example, "Spain 34" becomes "34".
                text = no
            }

            override fun afterTextChanged(s: Editable) {
                if (etAllContSearch!!.text.toString().isNotEmpty() && etAllContSearch!!.text.toString() !== "") { }
            }
        }

        etAllContSearch!!.addTextChangedListener(mSearchTw)
        etAllContSearch!!.setOnTouchListener(this)

        // Every rate request sends "no" via setCALL_API before anything else runs.
        pref = PrefManager(ctx)
        pref.setCALL_API("no")
        credential = pref.getSignUpCredential()
        val token = credential[apiReqParam.TOKEN]
        val id = credential[apiReqParam.ID]

        objParams = "id, country"
        // Passed as the limit parameter, asking the server for up to 400 country rows starting at
        // 1.
        objLimitParams = "1,400"
        hCountyParams = HashMap()
        // A missing id or token is left out of the map rather than stored as null.
        if (null != id) {
            hCountyParams[apiReqParam.ID] = id
        }
        if (null != token) {
            hCountyParams[apiReqParam.TOKEN] = token
        }
        hCountyParams[apiReqParam.OBJECT] = "countrycode"
        hCountyParams[apiReqParam.OBJECT_PARAMS] = objParams
        hCountyParams[apiReqParam.OBJECT_LIMIT_PARAMS] = objLimitParams
        hCountyParams[apiReqParams.OBJECT_ORDERBY_PARAMS] = "country ASC"
        println("requestForCountryList 0 " + hCountyParams)

        // The two requests run at the same time. Whichever finishes first dismisses the shared
        // dialog.
        if (gc.isNetworkAvailable(ctx)) {
            countrydp!!.visibility = View.VISIBLE
            callrates {}
            requestForCountryList {}
        } else {
            // Offline, the spinner still shows but stays empty, because no country request is
            // sent. The message replaces the list.
            countrydp!!.visibility = View.VISIBLE
            list!!.visibility = View.GONE
            empty.text = resources.getString(R.string.network_not_available)
            empty.visibility = View.VISIBLE
        }

        // Re-sends the rate request with the current countryCode. The old adapter keeps showing
        // its rows until the response builds a new one.
        btn.setOnClickListener {
            call_rate_records = ArrayList()
            call_rate_records.clear()
            hideDialog()
            callrates {}
        }
        val filter = IntentFilter()
        filter.addAction("com.calrevel.mobiledialer.callRate.no_record_found")
        // Registered on the activity context and removed in onDestroy, so the two calls stay
        // paired.
        ctx.registerReceiver(mNoRecordFound, filter)
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy. This pairs with the registration at the end of
        // onCreate.
        ctx.unregisterReceiver(mNoRecordFound)
        super.onDestroy()
    }

    /**
     * Inflates menu_main. The SearchView listener is attached later, in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        val manager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        menu.findItem(R.id.action_search)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Attaches the searchable info and this activity as query listener only when the
            // search item is selected.
            R.id.action_search -> {
                val manager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
                val view = item.actionView as SearchView
                view.setSearchableInfo(manager.getSearchableInfo(this.componentName))
                view.setOnQueryTextListener(this)
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Hides the logout item on this screen and forces the search item visible with a tinted
        // icon.
        menu.findItem(R.id.logout1).isVisible = false
        menu.findItem(R.id.action_search).setVisible(true).setIcon(R.drawable.add_search_tint)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false
    }

    /**
     * Applies the same adapter filter as the search field. Returning false keeps the SearchView's
     * default handling.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        if (mAdapter != null) {
            mAdapter!!.filter.filter(newText)
        }
        return false
    }

    companion object {
        /**
         * Also used as the tag for both requests placed on the shared queue.
         */
        val TAG = "Call_Rate"
        val WIZARD_PREF_NAME = "Register Preference"
    }

    /**
     * Posts a rates_list request for countryCode and turns each object entry of the reply into a
     * RateList row. The callback gets the response on success, or null on a Volley error. It is
     * not called when parsing throws. Both callers here pass an empty lambda.
     */
    private fun callrates(callback: (JSONObject?) -> Unit) {
        showDialog()
        // Fresh lists, so a repeat request never appends to the previous rows.
        call_rate_records = java.util.ArrayList<RateList>()
        call_rate_list = java.util.ArrayList<String>()
        val secondRate = APIReqParam()
        pref = PrefManager(this)
        // Credentials are read again on each call, so the request uses whatever is stored now.
        credential = pref.getSignUpCredential()
        val token = credential["token"]
        val id = credential["id"]

        val obj = JSONObject()
        obj.put(apiReqParams.ID, id)
        obj.put(apiReqParam.COUNTRYCODE2, countryCode)
        obj.put(apiReqParams.ACTION, "rates_list")
        obj.put(apiReqParams.TOKEN, token)
        println("Call rate request params:::::$obj")

        val jsonRequest = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + "rates_list", obj, Response.Listener<JSONObject> { response ->
            try {
                val responseObj = JSONObject(response.toString())
                if (responseObj.getString("response_code") == "200") {
                    val json = JSONObject(responseObj.toString())
                    println("Call rate response:::::$json")
                    // A "success" key means the server sent a message instead of rates. For
                    // example, {"response_code":"200","success":"..."} hides the list and shows
                    // that text.
                    if (json.has("success")) {
                        val msg = json.getString("success")
                        list!!.visibility = View.GONE
                        hideDialog()
                        empty.text = msg
                        empty.visibility = View.VISIBLE
                    } else {
                        empty.visibility = View.GONE
                        list!!.visibility = View.VISIBLE
                        // Only keys whose value is a JSONObject become rows; scalar keys such as
                        // response_code are skipped. {"response_code":"200","0":{...},"1":{...}}
                        // gives two rows.
                        val iterator = json.keys()
                        while (iterator.hasNext()) {
                            val key1 = iterator.next()
                            if (json.get(key1) is JSONObject) {
                                // getJSONObject and getString throw when a field is missing. The
                                // catch below then ends the loop, and the rows already added stay.
                                val newobj = JSONObject(json.get(key1).toString())
                                    .getJSONObject(secondRate.CALL_RATE_FIXED)
                                country_name = newobj.getString(secondRate.CALL_RATE_COUNTRY)
                                connect_cost = newobj.getString(secondRate.CALL_RATE_CONNECT_COST)
                                currency_1 = newobj.getString(secondRate.CALL_RATE_CURRENCY_1)
                                cost = newobj.getString(secondRate.CALL_RATE_COST)
                                currency_2 = newobj.getString(secondRate.CALL_RATE_CURRENCY_2)

                                // img_path is "" unless changed, and every row receives the same
                                // value.
                                rate_list = RateList(
                                    country_name,
                                    connect_cost,
                                    currency_1,
                                    cost,
                                    currency_2,
                                    img_path
                                )
                                call_rate_records.add(rate_list)
                                println("Call Rate List::::: COuntry:::$country_name")

                                // A new adapter is built after each row. After n entries the last
                                // adapter holds all n rows and becomes the filter target.
                                mAdapter = CallRateAdapter(ctx, R.layout.ratelist_row, call_rate_records)
                                list!!.adapter = mAdapter
                                hideDialog()
                            }
                        }
                    }
                }
                // Also reached when response_code is not "200". In that case nothing in the view
                // changes.
                callback(response)
            } catch (e1: JSONException) {
                e1.printStackTrace()
                hideDialog()
                println("Call Rate List error::::::$e1")
            }
        }, Response.ErrorListener { error ->
            hideDialog()
            VolleyLog.e("Error: ", error.message)
            // Errors with no network response, such as a lost connection, only hide the dialog and
            // leave the view as it was.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                val statuscode = error.networkResponse.statusCode
                if (error.networkResponse.statusCode == 401) {
                    val body: String
                    body = String(error.networkResponse.data, Charsets.UTF_8)
                    // gc.trimMessage pulls the "error" field from the UTF-8 body.
                    val msg = gc.trimMessage(body, "error")
                    list!!.visibility = View.GONE
                    hideDialog()
                    // On 401 the message is shown even if it is null. The branch below acts only
                    // on a non-null message.
                    empty.text = msg
                    empty.visibility = View.VISIBLE
                } else {
                    val body: String
                    body = String(error.networkResponse.data, Charsets.UTF_8)
                    val msg = gc.trimMessage(body, "error")
                    if (msg != null) {
                        list!!.visibility = View.GONE
                        hideDialog()
                        empty.text = msg
                        empty.visibility = View.VISIBLE
                    }
                }
            }
            callback(null)
        }) {
            //This is for Headers If You Needed
            override fun getHeaders(): Map<String, String> {
                val params = java.util.HashMap<String, String>()
                params["Content-Type"] = URLCollection.obj.CONTENT_TYPE
                params["x-auth-token"] = URLCollection.obj.XAUTH_TOKEN
                return params
            }
        }

        // Volley retries only while its retry count stays at or below the maximum, so -1 means a
        // failed attempt is never retried.
        jsonRequest.retryPolicy = DefaultRetryPolicy(0, -1, 1.0f)
        CrashApplicationClass.getInstance()!!.addToRequestQueue(jsonRequest, TAG)
    }

    /**
     * Checks for null and for isShowing, so it can be called any number of times, including after
     * the dialog is already gone.
     */
    private fun hideDialog() {
        if(spotDialog != null) {
            if (spotDialog!!.isShowing) spotDialog!!.dismiss() }
    }
    /**
     * Posts the country-list request and fills the spinner with a "Country" placeholder followed
     * by one entry per object in the reply. It then installs the listener that maps a selection
     * back to a CountryInfo.
     */
    private fun requestForCountryList(callback: (JSONObject?) -> Unit) {
        showDialog()
        // This also replaces call_rate_records. The current rate adapter keeps its own list.
        call_rate_records = java.util.ArrayList<RateList>()
        csrecord = java.util.ArrayList<CountryInfo>()
        cslist = java.util.ArrayList<String>()

        val gson = Gson()
        val type = object : TypeToken<HashMap<String, String>>() {}.type
        val fieldMap = gson.fromJson<HashMap<String, String>>(
            gson.toJson(hCountyParams, type),
            type
        )    // copy the parameter map through a JSON round trip
        // The copied map becomes the JSON body of the request.
        println("requestForCountryList 1 " + JSONObject(fieldMap))
        val jsonRequest = object : JsonObjectRequest(
            Request.Method.POST,
            URLCollection.obj.BASE_URL + "signup/get_country_list/", JSONObject(fieldMap),
            Response.Listener { response ->
                try {
                    val responseCode = JSONObject(response.toString()).getString("response_code")
                    println("country List response: $response")
                    if (responseCode == "200") {
                        hideDialog()
                        try {
                            val json = JSONObject(response.toString())
                            // Placeholder at position 0 with id "-1". Added to both lists first,
                            // so the spinner positions and csrecord indices stay aligned.
                            val cData = CountryInfo()
                            cData.id = "-1"
                            cData.country = "Country"
                            csrecord!!.add(cData)
                            cslist!!.add(cData.country)
                            adapter =
                                ArrayAdapter(ctx, R.layout.available_did_spinner_bg, cslist)
                            adapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            countrydp!!.adapter = adapter
                            val iterator = json.keys()

                            while (iterator.hasNext()) {
                                val key1 = iterator.next()
                                if (json.get(key1) is JSONObject) {
                                    val newobj = JSONObject(json.get(key1).toString())

                                    apiReqParam = APIReqParam()
                                    val cInfo = CountryInfo()
                                    cInfo.id = newobj.getString("id")
                                    cInfo.country = newobj.getString("value")
                                    cInfo.countrycode =
                                        newobj.getString("countrycode")
                                    // Added to csrecord and cslist together. Position i in the
                                    // spinner is always csrecord[i].
                                    csrecord!!.add(cInfo)
                                    cslist!!.add(newobj.getString("value"))
                                }
                                // The adapter is rebuilt on every key, including non-object keys.
                                // The last build holds the full list.
                                adapter = ArrayAdapter(
                                    ctx,
                                    R.layout.available_did_spinner_bg,
                                    cslist
                                )
                                adapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                countrydp!!.adapter = adapter
                            }
                            // Set after the loop. The spinner reports its initial selection of
                            // position 0 through this listener.
                            countrydp!!.onItemSelectedListener =
                                object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(
                                        parent: AdapterView<*>, view: View?,
                                        position: Int, id: Long
                                    ) {
                                        // For example, selecting position 3 reads csrecord[3],
                                        // which is the third country from the reply.
                                        countryId = csrecord!![position].id
                                        countryName = csrecord!![position].country
                                        // Choosing the placeholder leaves countryCode at its
                                        // previous value. Going from a country back to "Country"
                                        // keeps that country's code for the next button press.
                                        if(countryName != "Country")
                                            countryCode = csrecord!![position].countrycode
                                    }

                                    override fun onNothingSelected(parent: AdapterView<*>) {
                                    }
                                }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                    // As in callrates, this is skipped if parsing throws and is reached for
                    // non-200 codes.
                    callback(response)
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                    hideDialog()
                    println("Call Rate List error::::::$e1")
                }
            },
            Response.ErrorListener { error ->
                hideDialog()
                VolleyLog.e("Error: ", error.message)

                // Error handling is the same as in callrates: 401 always replaces the list with
                // the message, other codes only when an "error" field was found.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    val statuscode = error.networkResponse.statusCode
                    if (error.networkResponse.statusCode == 401) {
                        val body: String
                        body = String(error.networkResponse.data, Charsets.UTF_8)
                        val msg = gc.trimMessage(body, "error")
                        list!!.visibility = View.GONE
                        hideDialog()
                        empty.text = msg
                        empty.visibility = View.VISIBLE
                    } else {
                        val body: String
                        body = String(error.networkResponse.data, Charsets.UTF_8)
                        val msg = gc.trimMessage(body, "error")
                        if (msg != null) {
                            list!!.visibility = View.GONE
                            hideDialog()
                            empty.text = msg
                            empty.visibility = View.VISIBLE
                        }
                    }
                }
                callback(null)
            }) {
            //This is for Headers If You Needed
            override fun getHeaders(): Map<String, String> {
                val params = java.util.HashMap<String, String>()
                params["Content-Type"] = URLCollection.obj.CONTENT_TYPE
                params["x-auth-token"] = URLCollection.obj.XAUTH_TOKEN
                return params
            }
        }

        jsonRequest.retryPolicy = DefaultRetryPolicy(
            0,
            -1,
            1.0f
        )
        CrashApplicationClass.getInstance()!!.addToRequestQueue(jsonRequest, TAG)
    }

    /**
     * Shows the dialog only when it is not already showing, so both concurrent requests can call
     * it.
     */
    private fun showDialog() {
        if(spotDialog != null) {
            if (!spotDialog!!.isShowing) {
                spotDialog!!.show()
            }
        }
    }

    fun deleteUserFromPref() {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously and its boolean result is ignored.
        getSharedPreferences(WIZARD_PREF_NAME, 0).edit().clear().commit()
        // Deletes rows at SipProfile.ACCOUNT_URI with no selection or arguments.
        contentResolver.delete(SipProfile.ACCOUNT_URI, null, null)
    }

    fun displayMessage(toastString: String) {
        // Uses the application context with LENGTH_LONG.
        Toast.makeText(applicationContext, toastString, Toast.LENGTH_LONG).show()
    }

    /**
     * Returns the string under key, or null when json does not parse or the key is missing,
     * because getString throws JSONException in both cases. For example, ("{\"error\":\"bad\"}",
     * "error") gives "bad" and ("{}", "error") gives null.
     */
    fun trimMessage(json: String, key: String): String? {
        var trimmedString: String? = null

        try {
            val obj = JSONObject(json)
            trimmedString = obj.getString(key)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return trimmedString
    }

    /**
     * Handles taps on the search field's clear icon.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Nothing happens while the field is empty or blank. The touch falls through so the
        // EditText handles it normally.
        if (etAllContSearch!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
            // A tap on the right-hand drawable clears the search text
            if (event.action == MotionEvent.ACTION_UP) {
                // Index 2 of compoundDrawables is the right-hand drawable. It is only read while
                // non-blank text is present, and the watcher has put the close icon there by
                // then, so it is not null. Returning true consumes the release, so the tap clears
                // the field instead of moving the cursor.
                if (event.rawX >= etAllContSearch!!.right - etAllContSearch!!.compoundDrawables[2].bounds.width()) {
                    etAllContSearch!!.setText("")
                    return true
                }
            }
            if (etAllContSearch!!.text.toString().isEmpty() && event.action == MotionEvent.ACTION_DOWN) {
                etAllContSearch!!.requestFocus()
            }
        }
        return false
    }
}
