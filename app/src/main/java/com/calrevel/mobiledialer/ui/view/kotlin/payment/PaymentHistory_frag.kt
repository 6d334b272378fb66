/*
 * Shows the signed-in account's payments as a list that loads one page at a time. onCreateView
 * builds a POST body from the stored id and token, asking for payment rows newest first, with a
 * limit pair "offset,count". postPaymentHistory sends it through the application's Volley queue. A
 * data response turns nested JSON objects into PaymentHistoryGetSet rows appended to
 * paymentamountList, which the adapter displays, and registers a load-more callback that reuses
 * to, count and fromvalue to ask for the next page. A 401 error offers logout; other error bodies
 * appear as a toast.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.payment

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import com.calrevel.mobiledialer.CrashApplicationClass
import com.calrevel.mobiledialer.MainActivity
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.ui.view.java.adapter.PaymentHistoryAdapter
import com.calrevel.mobiledialer.ui.view.java.model.BackPressImpl
import com.calrevel.mobiledialer.ui.view.java.model.OnBackPressListener
import com.calrevel.mobiledialer.ui.view.java.model.OnLoadMoreListener
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.PaymentHistoryGetSet
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection
import com.calrevel.mobiledialer.utils.PreferencesProviderWrapper

import dmax.dialog.SpotsDialog

import java.util.ArrayList
import java.util.HashMap

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Back presses are handed to BackPressImpl, and its result decides whether the press was consumed.
 */
class PaymentHistory_frag : Fragment(), OnBackPressListener {


    private val context: PaymentHistory_frag = this
    lateinit var rtview: View
    lateinit var ctx: Context
    lateinit var mToolbarMessage: TextView
    lateinit var mToolbarIcon: ImageView
    lateinit var paymentlist: RecyclerView
    lateinit var pDialog: ProgressDialog
    lateinit var spotDialog: SpotsDialog
    lateinit var paramspaypal: JSONObject
    private var prefProviderWrapper: PreferencesProviderWrapper? = null
    private var pref: PrefManager? = null
    lateinit var tex: TextView
    val TAG = "PaymentHistory"
    internal var bundle = Bundle()
    lateinit var fragmentTransaction: FragmentTransaction
    lateinit var tovalue: String
    lateinit var from_val: String
    lateinit var adapter: PaymentHistoryAdapter
    /**
     * to is the offset sent first in the limit pair, and fromvalue (equal to count) is the page
     * size sent second, so the first request asks for "0,5".
     */
    internal var to: Int = 0
    internal var count = 5
    internal var fromvalue = count
    /**
     * Grows across pages and is never cleared here; the adapter reads this same list, so rows
     * appended by later responses become visible once the adapter is notified or reattached.
     */
    lateinit var paymentamountList: ArrayList<PaymentHistoryGetSet>

    /**
     * spotDialog is only assigned in onCreateView, so this must not run before that.
     */
    private fun hideDialog() {

        spotDialog.dismiss()
    }

    private fun showDialog() {

        spotDialog.show()
    }

    fun displayMessage(toastString: String) {
        Toast.makeText(activity, toastString, Toast.LENGTH_LONG).show()
    }

    override fun onBackPressed(): Boolean {
        return BackPressImpl(this).onBackPressed()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflater is asserted non-null; a null one throws here, before any view or dialog is
        // set up.
        rtview = inflater!!.inflate(R.layout.payment_history, container, false)
        ctx = activity
        spotDialog = SpotsDialog(activity, R.style.CustomSpotDialog)
        paymentlist = rtview.findViewById(R.id.listpayment) as RecyclerView
        tex = rtview.findViewById(R.id.empty) as TextView
        paymentlist.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        paymentamountList = ArrayList()

        pref = PrefManager(activity)
        prefProviderWrapper = PreferencesProviderWrapper(activity)
        val param = APIReqParam()

        // The account id and token come from the stored sign-up credential map; a missing id
        // becomes the text "null" in the where clause below.
        val consumer = pref!!.signUpCredential
        val accountid = consumer["id"]
        val token = consumer["token"]
        // Gson serialises this as {"accountid":["=","<id>"]}, an equality filter on the account
        // column that the server reads as object_where_params.
        val body = HashMap<String, ArrayList<String>>()
        val cond = ArrayList<String>()
        cond.add("=")
        cond.add(accountid.toString())
        body["accountid"] = cond
        val g2 = Gson()
        val custid = g2.toJson(body)
        tovalue = to.toString()
        from_val = fromvalue.toString()
        // With to = 0 and fromvalue = 5 this yields "0,5": start at row 0, return 5 rows.
        val limit_value = "$tovalue,$from_val"
        val body2 = JSONObject()
        body2.put(param.ID, accountid)
        body2.put(param.TOKEN, token)
        body2.put("object", "payments")
        body2.put("object_params", "id,type,reference,payment_date,notes,payment_by,credit")
        body2.put("object_limit_params", limit_value)
        body2.put("object_orderby_params", "payment_date DESC")
        body2.put("object_where_params", custid)
        // Without a network the request is never sent and the empty-state text shows the offline
        // message instead.
        if (GlobalClass.getInstance().isNetworkAvailable(activity)) {
            postPaymentHistory("object", body2) {

            }

        } else {
            tex.text = resources.getString(R.string.network_not_available)
        }

        // The adapter is attached after the request is queued; it shares paymentamountList with
        // the response handler.
        adapter = PaymentHistoryAdapter(paymentlist, paymentamountList, ctx)
        paymentlist.adapter = adapter

        return rtview
    }


    /**
     * The path is appended to BASE_URL. completionHandler receives the response on success and
     * null on error.
     */
    fun postPaymentHistory(path: String, params: JSONObject, completionHandler: (JSONObject?) -> Unit) {
        val jsObjRequest = object : JsonObjectRequest(Request.Method.POST,
                URLCollection.obj.BASE_URL + path, params, Response.Listener { response ->
            Log.d(TAG, "/post request OK Paypal! Response: " + response)
            hideDialog()
            val jsonArray = JSONArray()
            val s1 = response.toString()
            val jsonObject_api = JSONObject(s1)

            // A body carrying a "success" key is a server message, not data. It is shown centred
            // in the empty-state view, when no rows are listed, and no rows are added.
            if (jsonObject_api.has("success")) {


                tex.visibility = if (paymentamountList.isEmpty()) View.VISIBLE else View.GONE
                tex.gravity = Gravity.CENTER
                val message = jsonObject_api.getString("success")
                tex.text = message

            } else {
                // Every top-level value that is itself a JSONObject is read as one payment row,
                // and values of other types are skipped. For example {"0":{...},"1":{...}} adds
                // two rows in key order. getString throws JSONException if notes, payment_date,
                // credit or type is missing.
                jsonArray.put(jsonObject_api)
                val s1_json = jsonObject_api.toString()
                val json_loop = JSONObject(s1_json)
                val iter = json_loop.keys()
                while (iter.hasNext()) {
                    val key = iter.next()
                    if (json_loop.get(key) is JSONObject) {
                        val value = json_loop.get(key)
                        val value_convert1 = value.toString()
                        val jsonObject_value = JSONObject(value_convert1)

                        val notes = jsonObject_value.getString("notes")
                        val payment_date = jsonObject_value.getString("payment_date")
                        val credit = jsonObject_value.getString("credit")
                        val type = jsonObject_value.getString("type")

                        val paymentamountdata = PaymentHistoryGetSet(notes,
                                payment_date, credit, type)
                        paymentamountList.add(paymentamountdata)
                    }
                }
                // The shared adapter is assigned last, so the RecyclerView rebinds over the list
                // that now includes the new rows.
                paymentlist.adapter = PaymentHistoryAdapter(paymentlist, paymentamountList, ctx)

                paymentlist!!.adapter = adapter

                // Each data response replaces the load-more listener, so only the newest one is
                // active.
                adapter.setOnLoadMoreListener(object : OnLoadMoreListener {
                    override fun onLoadMore() {

                        // The next page ("offset,count") starts after the rows already listed:
                        // "5,5", then "10,5", and so on.
                        to = paymentamountList.size;
                        fromvalue = count;
                        println("Histry load more to" + to)
                        println("Histry load more from" + fromvalue)
                        println("Histry load more size" + paymentamountList.size)
                        // More rows are requested only while every page came back full. A
                        // shorter page means there is nothing further to fetch.
                        if (paymentamountList.size % count == 0) {
                            println("Histry load more if ")
                            // The last row is refreshed at once and again when the delayed task
                            // runs.
                            adapter.notifyItemChanged(paymentamountList.size - 1);
                            // After a 5000 ms delay, the same request body is rebuilt with the new
                            // limit pair. For example, after a full first page of 5 rows it sends
                            // "5,5". If that page returns 3 rows, the size becomes 8, 8 % 5 is not
                            // 0, and no further page is requested. An empty list also passes the
                            // check (0 % 5 == 0) and asks for "0,5".
                            Handler().postDelayed(Runnable
                            {
                                adapter.notifyItemChanged(paymentamountList.size - 1);
                                adapter.notifyDataSetChanged();

                                val param = APIReqParam()
                                val consumer = pref!!.signUpCredential
                                val accountid = consumer["id"]
                                val token = consumer["token"]
                                val body = HashMap<String, ArrayList<String>>()
                                val cond = ArrayList<String>()
                                cond.add("=")
                                cond.add(accountid.toString())
                                body["accountid"] = cond
                                val g2 = Gson()
                                val custid = g2.toJson(body)
                                tovalue = to.toString()
                                from_val = fromvalue.toString()
                                val limit_value = "$tovalue,$from_val"
                                val body2 = JSONObject()
                                body2.put(param.ID, accountid)
                                body2.put(param.TOKEN, token)
                                body2.put("object", "payments")
                                body2.put("object_params", "id,type,reference,payment_date,notes,payment_by,credit")
                                body2.put("object_limit_params", limit_value)
                                body2.put("object_orderby_params", "payment_date DESC")
                                body2.put("object_where_params", custid)
                                // The network check is repeated here because the delayed task may
                                // run after connectivity has changed; when offline, nothing is
                                // sent and no message is shown.
                                if (GlobalClass.getInstance().isNetworkAvailable(activity)) {
                                    postPaymentHistory("object", body2) {

                                    }

                                }

                                adapter.notifyDataSetChanged()
                                // setLoaded is called as soon as the next request is queued, not
                                // when its response arrives.
                                adapter.setLoaded()
                            }, 5000);
                        }
                    }
                })


            }
            completionHandler(response)
        }, Response.ErrorListener { error ->
            VolleyLog.e(TAG, "/post request fail Paypal! Error: " + error.message)
            hideDialog()
            // Error handling only looks at errors that carry a response body; timeouts and other
            // failures without a body only close the dialog and report null.
            val networkResponse = error.networkResponse
            if (networkResponse != null && networkResponse.data != null) {
                // A 401 shows the inactive-account dialog. Its OK button clears the logged-in
                // flag, records has_been_quit and disconnects through a MainActivity instance.
                if (error.networkResponse.statusCode == 401) {
                    val builder = AlertDialog.Builder(activity)
                    val alert1 = builder.create()
                    alert1.setTitle(R.string.account_inactive)
                    alert1.setButton("OK", DialogInterface.OnClickListener { dialog, which ->
                        pref!!.isLoggedIn = false
                        prefProviderWrapper!!.setPreferenceBooleanValue("has_been_quit", true)
                        val mainActiivity = MainActivity()
                        mainActiivity.disconnect(true, ctx)
                    })
                    alert1.show()
                } else {
                    // The error body is decoded as UTF-8 JSON, and only its "error" field is
                    // shown. If the body is not JSON or has no such key, trimMessage returns null
                    // and no toast appears.
                    val jsonError = String(networkResponse.data, Charsets.UTF_8)
                    val res = trimMessage(jsonError, "error")
                    if (res != null) {
                        displayMessage(res)
                    }
                }
            }

            hideDialog()
            completionHandler(null)
            completionHandler(null)
        }) {
            /**
             * Passing some request headers
             */
            override fun getHeaders(): Map<String, String> {
                // Every request is sent as JSON and carries the x-auth-token value from
                // URLCollection, whatever the path.
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                headers["x-auth-token"] = URLCollection.obj.XAUTH_TOKEN
                return headers
            }
        }

        // The request is tagged with TAG, so requests from this screen can be cancelled by tag in
        // the queue. If getInstance() returns null, the request is silently not sent.
        CrashApplicationClass.getInstance()?.addToRequestQueue(jsObjRequest, TAG)
    }

    /**
     * Reads one string field from a JSON text. Malformed JSON or a missing key is caught, its
     * stack trace printed, and null returned.
     */
    fun trimMessage(json: String, key: String): String? {
        var trimmedString: String? = null
        try {
            trimmedString = JSONObject(json).getString(key)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return trimmedString
    }

}
