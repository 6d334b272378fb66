/*
 * Shows a list of recharge amounts and, when a row is tapped, pays for that amount through the
 * PayPal SDK, then reports the payment to the backend. A tap stores the row's display_amount in
 * plpos and its amount in amounttpos, builds config, starts PayPalService and opens
 * PaymentActivity. onActivityResult later reads amounttpos, the confirmation id and the stored
 * credentials to post a refill request through postPayPalapi. onCreate must load the PayPal tax,
 * client id and credentials from PrefManager before any row is tapped. The future-payment and
 * profile-sharing handlers need config, so they depend on an earlier tap.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.payment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.crashlytics.android.Crashlytics
import com.calrevel.mobiledialer.CrashApplicationClass
import com.calrevel.mobiledialer.MainActivity
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.ui.view.kotlin.adapter.PayPalAdapter
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.PaypalRechargeGetSet
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection
import com.paypal.android.sdk.payments.PayPalAuthorization
import com.paypal.android.sdk.payments.PayPalConfiguration
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity
import com.paypal.android.sdk.payments.PayPalItem
import com.paypal.android.sdk.payments.PayPalOAuthScopes
import com.paypal.android.sdk.payments.PayPalPayment
import com.paypal.android.sdk.payments.PayPalPaymentDetails
import com.paypal.android.sdk.payments.PayPalProfileSharingActivity
import com.paypal.android.sdk.payments.PayPalService
import com.paypal.android.sdk.payments.PaymentActivity
import com.paypal.android.sdk.payments.PaymentConfirmation
import com.paypal.android.sdk.payments.ShippingAddress

import io.fabric.sdk.android.Fabric

import java.math.BigDecimal
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.HashMap
import java.util.HashSet

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The suppression covers deprecated platform calls used below, such as ProgressDialog and the
 * int-argument resources.getColor and getDrawable.
 */
@Suppress("DEPRECATION")
class PayPalRecharge_frag : AppCompatActivity() {

    /**
     * Refers to this activity; it is the context given to PayPalAdapter.
     */
    private val contextx = this

    lateinit var ctx: Context
    lateinit var paymentlist: ListView
    lateinit var adapter: PayPalAdapter
    /**
     * Starts null and is replaced in onCreate by the list parsed in rechargeAmounts, which the
     * adapter then shows.
     */
    private var rechargeamountList: MutableList<PaypalRechargeGetSet>? = null

    //Implemented Paypal
    private val REQUEST_CODE_PAYMENT = 3
    /**
     * onActivityResult uses these request codes to tell the three PayPal flows apart, so each must
     * stay distinct from REQUEST_CODE_PAYMENT.
     */
    private val REQUEST_CODE_FUTURE_PAYMENT = 4
    private val REQUEST_CODE_PROFILE_SHARING = 5
    /**
     * Used both as the log tag and as the tag under which postPayPalapi queues its Volley request.
     */
    private val TAG = "paymentExample"

    /**
     * These are filled in by the row click handler, the client id coming from PrefManager through
     * paypalclientid.
     */
    private var CONFIG_ENVIRONMENT: String? = null
    private var CONFIG_CLIENT_ID: String? = null
    private var paypalclientid: String? = null

    lateinit var amount: String
    /**
     * Written by getThingToBuy as the text of the amount plus tax that is charged.
     */
    lateinit var sum: String
    /**
     * Holds the PayPal payment id taken from the confirmation; it feeds both TXN_ID and the hashed
     * CUSTOM_TXN_ID.
     */
    lateinit var txn_iid: String
    lateinit var displayamount: String
    /**
     * The clicked row's display_amount; getThingToBuy needs at least two space-separated tokens
     * here, the first being numeric.
     */
    lateinit var plpos: String
    lateinit var descriptiondetail: String
    /**
     * Read from prefs as text; it is parsed as a float and added to the charge, and it is also
     * sent unchanged as PAYPAL_TAX.
     */
    lateinit var paypaltax: String
    /**
     * The clicked row's amount without tax, which is sent to the backend as Amount.
     */
    lateinit var amounttpos: String
    /**
     * Scratch holder for one hex byte while md5Encode builds its result.
     */
    lateinit var h: String
    lateinit var password: String
    lateinit var mToolbarIcon: ImageView
    lateinit var mToolbarMessage: TextView
    internal var bundle = Bundle()

    lateinit var fragmentTransaction: FragmentTransaction

    /**
     * Created with its constructor rather than started as an activity, and used here only for its
     * showLogoutDialog and showAlertDialog helpers, each given ctx.
     */
    private var mainAct: MainActivity? = null

    /**
     * Made non-cancelable in onCreate; postPayPalapi hides it when a response carries code 200.
     */
    lateinit var pDialog: ProgressDialog

    private var pref: PrefManager? = null

    /**
     * Map read from prefs, with the keys id, token, device_id and number used in this class.
     */
    private lateinit var signUpCredential: HashMap<String, String>


    private var vToken: String? = null
    private var username: String? = null
    private var vId: String? = null
    private var vDeviceID: String? = null

    /**
     * Built anew on each row click; onFuturePaymentPressed and onProfileSharingPressed read it, so
     * calling them before any tap throws UninitializedPropertyAccessException.
     */
    lateinit var config: PayPalConfiguration
    internal lateinit var tv : TextView
    internal lateinit  var tool: Toolbar

    /**
     * Supplies the JSON key names for the logout request.
     */
    private var apiReqParams: APIReqParam? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Crash reporting is set up before the layout is inflated.
        Fabric.with(applicationContext, Crashlytics())
        setContentView(R.layout.activity_pay_pal_recharge)
        paymentlist = findViewById<ListView>(R.id.listpaypal)

        tool = findViewById(R.id.toolbar) as Toolbar
        tv = findViewById(R.id.toolbar_text) as TextView

        setSupportActionBar(tool)
        // supportActionBar is non-null here because the toolbar was just installed as the action
        // bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        tv.setText(R.string.hint_paypal_recharge)
        tv.setTextColor(resources.getColor(R.color.recordingandcodec))
        tool.navigationIcon = resources.getDrawable(R.drawable.backarrow)
        tool.setNavigationOnClickListener { onBackPressed() }



        // This empty list is replaced a few lines below by rechargeAmounts.
        rechargeamountList = ArrayList<PaypalRechargeGetSet>()

        ctx = this

        pref = PrefManager(ctx)

        // Both PayPal values must be read before any click, because the click handler and
        // getThingToBuy use them.
        paypaltax = pref!!.keyPaypalTax

        paypalclientid = pref!!.keyPaypalClientid

        println("Clientidpaypal"+paypalclientid)

        mainAct = MainActivity()
        signUpCredential = pref!!.signUpCredential

        vId = signUpCredential["id"]
        vToken = signUpCredential["token"]
        vDeviceID = signUpCredential["device_id"]
        username = signUpCredential["number"]
        apiReqParams = APIReqParam()


        // Throws JSONException if the stored recharge amounts are not a JSON array of objects with
        // the expected keys, which would end onCreate.
        rechargeamountList = rechargeAmounts(ctx)

        adapter = PayPalAdapter(this.contextx, rechargeamountList!!)
        paymentlist.adapter = adapter

        pDialog = ProgressDialog(ctx)
        pDialog.setCancelable(false)

        paymentlist.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {


                // The row object supplies both the text used for the charge (display_amount) and
                // the amount reported to the backend.
                val o = adapter.getItem(position) as PaypalRechargeGetSet


                plpos = o.display_amount.toString()
                amounttpos = o.amount.toString()


                try {


                    // The SDK runs against its sandbox environment, using the client id loaded
                    // from prefs.
                    CONFIG_ENVIRONMENT=PayPalConfiguration.ENVIRONMENT_SANDBOX
                    CONFIG_CLIENT_ID = paypalclientid


                    // The same config goes both to the service and to PaymentActivity below, so
                    // the two share one environment and client id.
                    config = PayPalConfiguration()
                            .environment(CONFIG_ENVIRONMENT)
                            .clientId(CONFIG_CLIENT_ID)
                            .merchantName("Example Merchant")
                            .merchantPrivacyPolicyUri(Uri.parse("https://www.example.com/privacy"))
                            .merchantUserAgreementUri(Uri.parse("https://www.example.com/legal"))


                    // The service is started before PaymentActivity opens; onDestroy stops it.
                    val intent = Intent(ctx, PayPalService::class.java)
                    intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config)
                    startService(intent)


                    // A sale-intent payment whose amount getThingToBuy derives from plpos and
                    // paypaltax.
                    val payment = getThingToBuy(PayPalPayment.PAYMENT_INTENT_SALE)
                    val intent2 = Intent(ctx, PaymentActivity::class.java)
                    intent2.putExtra(PaymentActivity.EXTRA_PAYMENT, payment)
                    intent2.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config)
                    // The outcome comes back to onActivityResult under REQUEST_CODE_PAYMENT.
                    startActivityForResult(intent2, REQUEST_CODE_PAYMENT)





                } catch (e: Exception) {
                }

            }


        }

        // Opened from the drawer's Recharge list for one of its amounts: go on to PayPal for it.
        val position = intent.getIntExtra("position", -1)
        // performItemClick calls the listener above with a null view, which it never reads; the
        // default of -1 means no extra was passed, so the list waits for a tap.
        if (position >= 0) paymentlist.performItemClick(null, position, 0)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Stops the PayPalService that the row click started; ctx is set in onCreate.
     */
    override fun onDestroy() {
        // Stop service when done
        stopService(Intent(ctx, PayPalService::class.java))
        super.onDestroy()
    }


    /**
     * Takes the first token of plpos as the base price, adds paypaltax, and charges the result in
     * USD. For example, plpos "5.00 X" with tax "0.50" gives 5.0 + 0.5 = 5.5, so sum is "5.5" and
     * the payment is 5.5 USD. A single-token or non-numeric plpos, or a non-numeric tax, throws
     * and falls into the catch.
     */
    private fun getThingToBuy(paymentIntent: String): PayPalPayment {

        var payment: PayPalPayment
        try {

            val str = plpos

            val part = Regex(" ")
            // Kotlin's split keeps trailing empty strings, so they are dropped here to ignore
            // trailing spaces.
            val arr1 = part.split(str, 0).dropLastWhile { it.isEmpty() }.toTypedArray()

            val amount = arr1[0]
            // A plpos with only one token makes this index throw, which leads to the zero-amount
            // payment below.
            val enddate = arr1[1]

            val am_float = java.lang.Float.parseFloat(amount)
            val am_pal = java.lang.Float.parseFloat(paypaltax)

            sum = (am_float + am_pal).toString()

            payment = PayPalPayment(BigDecimal(sum), "USD", "Recharge your account with",
                    paymentIntent)
        } catch (e: Exception) {

            println("Exception" + e.message)

            // Any parse failure still returns a payment object, with amount 0.00.
            payment = PayPalPayment(BigDecimal(0.00), "USD", "sample item",
                    paymentIntent)

        }
        return payment
    }

    private fun getStuffToBuy(paymentIntent: String): PayPalPayment {
        val items = arrayOf(PayPalItem("sample item #1", 2, BigDecimal("87.50"), "USD",
                "sku-12345678"), PayPalItem("free sample item #2", 1,
                BigDecimal("0.00"), "USD", "sku-zero-price"), PayPalItem("sample item #3 with a longer name",
                6, BigDecimal("37.99"), "USD", "sku-33333"))
        val subtotal = PayPalItem.getItemTotal(items)
        val shipping = BigDecimal("7.21")
        val tax = BigDecimal("4.67")
        val paymentDetails = PayPalPaymentDetails(shipping, subtotal, tax)
        val amount = subtotal.add(shipping).add(tax)
        val payment = PayPalPayment(amount, "USD", "sample item", paymentIntent)
        payment.items(items).paymentDetails(paymentDetails)

        payment.custom("This is text that will be associated with the payment that the app can use.")

        return payment
    }

    /**
     * Add a fixed shipping address to a payment.
     */
    private fun addAppProvidedShippingAddress(paypalPayment: PayPalPayment) {
        paypalPayment.providedShippingAddress(ShippingAddress()
                .recipientName("Mom Parker").line1("52 North Main St.")
                .city("Austin").state("TX").postalCode("78729")
                .countryCode("US"))
    }

    /**
     * Enable retrieval of shipping addresses from buyer's PayPal account
     */
    private fun enableShippingAddressRetrieval(paypalPayment: PayPalPayment, enable: Boolean) {
        paypalPayment.enablePayPalShippingAddressesRetrieval(enable)
    }

    /**
     * Builds a new set of the email and address scopes on each read; onProfileSharingPressed sends
     * it to the profile-sharing activity.
     */
    private val oauthScopes: PayPalOAuthScopes
        get() {
            val scopes = HashSet(
                    Arrays.asList(
                            PayPalOAuthScopes.PAYPAL_SCOPE_EMAIL,
                            PayPalOAuthScopes.PAYPAL_SCOPE_ADDRESS))
            return PayPalOAuthScopes(scopes)
        }

    // The authorization is not forwarded anywhere.
    private fun sendAuthorizationToServer(authorization: PayPalAuthorization) {

    }


    /**
     * Shows a long toast on ctx.
     */
    protected fun showToast(result: String) {
        val toast = Toast.makeText(ctx, result, Toast.LENGTH_LONG)
        toast.show()
    }

    /**
     * Takes a View parameter, the shape of a layout onClick handler; it reads the client metadata
     * id from the SDK, then logs it and shows a toast.
     */
    fun onFuturePaymentPurchasePressed(pressed: View) {
        // Get the Client Metadata ID from the SDK
        val metadataId = PayPalConfiguration.getClientMetadataId(ctx)

        Log.i("FuturePaymentExample", "Client Metadata ID: " + metadataId)

        showToast("Client Metadata Id received from SDK")
    }

    /**
     * Opens the SDK's future-payment screen with the config from the last row click; the result
     * arrives under REQUEST_CODE_FUTURE_PAYMENT.
     */
    fun onFuturePaymentPressed(pressed: View) {
        val intent = Intent(ctx, PayPalFuturePaymentActivity::class.java)

        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config)

        startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT)
    }

    /**
     * Opens profile sharing with the config from the last row click and the email and address
     * scopes from oauthScopes.
     */
    fun onProfileSharingPressed(pressed: View) {
        val intent = Intent(ctx, PayPalProfileSharingActivity::class.java)

        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config)

        intent.putExtra(PayPalProfileSharingActivity.EXTRA_REQUESTED_SCOPES, oauthScopes)

        startActivityForResult(intent, REQUEST_CODE_PROFILE_SHARING)
    }

    /**
     * NAME_SHADOWING covers the with block below, whose username and apiReqParams hide the fields
     * of the same names.
     */
    @Suppress("UNUSED_ANONYMOUS_PARAMETER", "NAME_SHADOWING")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Only a successful result that has data goes on to the backend report; other results
            // for this request code are dropped.
            if (data != null && resultCode == Activity.RESULT_OK) {
                try {
                    val confirm = data.getParcelableExtra<PaymentConfirmation>(PaymentActivity.EXTRA_RESULT_CONFIRMATION)
                    if (confirm != null) {
                        try {
                            Log.i(TAG, confirm.toJSONObject().toString(4))
                            Log.i(TAG, confirm.payment.toJSONObject().toString(4))
                            showToast("PaymentConfirmation info received from PayPal")
                            // The confirmation JSON is turned into text and parsed again.
                            // getString on the nested "response" object returns its JSON text,
                            // which is parsed once more to read the payment id.
                            val jsonObj = confirm.toJSONObject().toString(4)
                            val json1 = JSONObject(jsonObj)                          //get the additional info
                            val response = json1.getString("response")

                            val json = JSONObject(response)        //get the id & state
                            val payId = json.getString("id")
                            txn_iid = payId

                            println("PayID 1" + jsonObj)
                            println("PayID 2" + txn_iid)

                            // Credentials are read from prefs again rather than taken from the
                            // fields set in onCreate.
                            val signUpCredential = pref!!.signUpCredential

                            with(signUpCredential) {
                                val id: String? = get("id")
                                val username: String? = get("number")
                                val token: String? = get("token")

                                val apiReqParams = APIReqParam()

                                val jap_dateFormat = "yyyy-MM-dd HH:mm:ss"
                                // Formats the current time with the device's default locale and
                                // time zone for Create_Time.
                                val dataformat = SimpleDateFormat(jap_dateFormat)

                                val date = Date()
                                println(dataformat.format(date))

                                // Concatenates username, payment id and token in that order; a
                                // missing map entry adds the text "null" to the string.
                                val orig = username + txn_iid + token
                                val loader = GlobalClass.getInstance()

                                loader.md5Encode(orig)
                                // The hash of that string is sent as CUSTOM_TXN_ID.
                                val md5Hash = loader.md5Encode(orig)
                                println("MD5 result" + md5Hash)

                                val postRequest = JSONObject()

                                postRequest.put(apiReqParams.ID, id)
                                postRequest.put(apiReqParams.ACTION, "paypal")
                                postRequest.put(apiReqParams.TOKEN, token)
                                postRequest.put(apiReqParams.CUSTOM_TXN_ID, md5Hash)
                                postRequest.put(apiReqParams.TXN_ID, txn_iid)
                                // The amount sent is the row amount before tax; the tax goes
                                // separately as PAYPAL_TAX, and the status is always sent as
                                // "approved".
                                postRequest.put(apiReqParams.Amount, amounttpos)
                                postRequest.put(apiReqParams.PAYMENT_STATUS, "approved")
                                postRequest.put(apiReqParams.Product_Name, resources.getString(R.string.app_name))
                                postRequest.put(apiReqParams.Platform, "Android")
                                postRequest.put(apiReqParams.Create_Time, dataformat.format(date))
                                postRequest.put(apiReqParams.PAYPAL_TAX, paypaltax)
                                postRequest.put(apiReqParams.USERNAME, username)
                                // The empty handler means the only feedback comes from the toasts
                                // and dialogs inside postPayPalapi.
                                postPayPalapi("refill", postRequest) {}


                                // The token is left out of what gets printed
                                println("Post paypal params:" + JSONObject(postRequest.toString()).apply { remove(apiReqParams.TOKEN) })
                                // Logs the hash next to the token-free parameters.
                                println("Post paypal params customtxnid:" + md5Hash)
                            }

                        } catch (e: JSONException) {
                            System.out.println("Exception json" + e.message)
                            Log.e(TAG, "an extremely unlikely failure occurred: ", e)
                        } catch (e: Exception) {
                            System.out.println("Exception in" + e.message)
                            Log.e(TAG, "an extremely unlikely failure occurred: ", e)
                        }

                    }
                } catch (e: Exception) {
                    System.out.println("Exception out" + e.message)
                }

            }
        } else if (requestCode == REQUEST_CODE_FUTURE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Only RESULT_OK reads the authorization; its code is logged and a toast is shown.
                val auth = data!!.getParcelableExtra<PayPalAuthorization>(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION)
                if (auth != null) {
                    try {
                        Log.i("FuturePaymentExample", auth.toJSONObject().toString(4))

                        val authorization_code = auth.authorizationCode

                        Log.i("FuturePaymentExample", authorization_code)

                        sendAuthorizationToServer(auth)
                        showToast("Future Payment code received from PayPal")

                    } catch (e: JSONException) {
                        Log.e("FuturePaymentExample", "an extremely unlikely failure occurred: ", e)
                    }

                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel from the future-payment screen is only logged; the activity stays open.
                Log.i("FuturePaymentExample", "The user canceled.")
            } else if (resultCode == PayPalFuturePaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i(
                        "FuturePaymentExample",
                        "Probably the attempt to previously start the PayPalService had an invalid PayPalConfiguration. Please see the docs.")
            }
        } else if (requestCode == REQUEST_CODE_PROFILE_SHARING) {
            if (resultCode == Activity.RESULT_OK) {
                val auth = data!!.getParcelableExtra<PayPalAuthorization>(PayPalProfileSharingActivity.EXTRA_RESULT_AUTHORIZATION)
                if (auth != null) {
                    try {
                        Log.i("ProfileSharingExample", auth.toJSONObject().toString(4))

                        val authorization_code = auth.authorizationCode

                        Log.i("ProfileSharingExample", authorization_code)

                        sendAuthorizationToServer(auth)
                        showToast("Profile Sharing code received from PayPal")

                    } catch (e: JSONException) {
                        Log.e("ProfileSharingExample", "an extremely unlikely failure occurred: ", e)
                    }

                }
            } else if (resultCode == Activity.RESULT_CANCELED && data == null) {
                try {
                    finish()
                    Log.i("ProfileSharingExample", "The user canceled.")

                } catch (e: Exception) {}
            } else if (resultCode == PayPalFuturePaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i(
                        "ProfileSharingExample",
                        "Probably the attempt to previously start the PayPalService had an invalid PayPalConfiguration. Please see the docs.")
            }
        }


    }

    /**
     * Logout builds a request from the id, number, device_id and token read in onCreate and passes
     * it to showLogoutDialog.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.logout1) {
            item.isVisible = true
            val postRequest = JSONObject()
            postRequest.put(apiReqParams!!.ID, vId)
            postRequest.put(apiReqParams!!.USERNAME, username)
            postRequest.put(apiReqParams!!.MobileType, apiReqParams!!.ANDROID)
            postRequest.put(apiReqParams!!.DEVICE_ID, vDeviceID)
            postRequest.put(apiReqParams!!.TOKEN, vToken)
            mainAct!!.showLogoutDialog(ctx, postRequest)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * menu_main is shared, so the plan and search items are hidden here and only logout stays
     * visible.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.plan).isVisible = false
        menu.findItem(R.id.action_search).isVisible = false
        menu.findItem(R.id.logout1).isVisible = true
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Both dialog helpers check isShowing first, so repeated calls do nothing.
     */
    private fun hideDialog() {
        if (pDialog.isShowing)
            pDialog.dismiss()
    }

    private fun showDialog() {
        if (!pDialog.isShowing)
            pDialog.show()
    }

    /**
     * Returns the string at key in a JSON object text. It returns null if the text is not a JSON
     * object or the key is absent, since getString throws JSONException in both cases.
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
     * Shows a long toast; postPayPalapi uses it for non-401 error messages.
     */
    fun displayMessage(toastString: String) {
        val toast = Toast.makeText(ctx, toastString, Toast.LENGTH_LONG)
        toast.show()
    }


    /**
     * Returns the lowercase hex MD5 of the string's UTF-8 bytes, two digits per byte, so the
     * result is 32 characters. If MD5 is unavailable, the input is returned unchanged.
     */
    fun md5Encode(s: String): String {

        // Falls back to the input if MD5 is unavailable
        var md5result: String = s
        try {
            val messageDigest = MessageDigest.getInstance("MD5")
            messageDigest.update(s.toByteArray())
            val array = messageDigest.digest()



            val stringBuffer = StringBuilder()
            for (i in array.indices) {

                // The mask undoes sign extension. The byte -1 becomes 0xFF, giving "ff" rather
                // than "ffffffff".
                h = Integer.toHexString(0xFF and array[i].toInt())
                // Pads single digits, so byte 0x0A gives "a" and then "0a".
                while (h.length < 2)
                    h = "0$h"

                stringBuffer.append(h)
            }


            md5result = stringBuffer.toString()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        return md5result
    }

    /**
     * POSTs params as JSON to BASE_URL plus path, with a JSON content type and the x-auth-token
     * header. completionHandler gets the response object on success, or null on a network or HTTP
     * error.
     */
    fun postPayPalapi(path: String, params: JSONObject, completionHandler: (JSONObject?) -> Unit) {

        val apiReqParam = APIReqParam()
        // Request for post
        val postReq = object : JsonObjectRequest(com.android.volley.Request.Method.POST,
                URLCollection.obj.BASE_URL + path, params, Response.Listener<JSONObject> { `object` ->

            Log.d(TAG, "/post request OK! Response: " + `object`)

            // This loop body runs once. If RESPONSECODE or SUCCESS is missing, the JSONException
            // is logged and completionHandler is not called.
            do {
                try {
                    // Only code "200" shows the SUCCESS text and hides the dialog; other codes
                    // still reach the handler.
                    if (`object`.getString(apiReqParam.RESPONSECODE).equals("200", ignoreCase = true)) {
                        val sucess = `object`.getString(apiReqParam.SUCCESS)

                        Toast.makeText(ctx, sucess, Toast.LENGTH_LONG).show()
                        hideDialog()

                    }
                    completionHandler(`object`)
                    return@Listener
                } catch (exception: JSONException) {
                    println("Request for SMS error : " + exception.message)
                }

            } while (false)
        }, Response.ErrorListener { error ->
            VolleyLog.e(TAG, "/post request fail! Error: " + error.message)
            // Without a response body nothing is shown, but the handler still gets null.
            val networkResponse = error.networkResponse
            if (networkResponse != null && networkResponse.data != null) {
                val statusCode = networkResponse.statusCode

                // A 401 shows the body's "error" text in an alert through mainAct; other statuses
                // show it as a toast. If the body has no "error" key, nothing is shown.
                if (networkResponse.statusCode == 401) {

                    val data = networkResponse.data
                    // The body bytes are decoded as UTF-8, Kotlin's default for String(ByteArray).
                    val statusstr = String(data)
                    val message = trimMessage(statusstr, "error")
                    if (message != null) {
                        mainAct!!.showAlertDialog(message, ctx)
                    }
                } else {

                    val data = networkResponse.data
                    val statusstr = String(data)
                    val message = trimMessage(statusstr, "error")
                    if (message != null) {
                        displayMessage(message)
                    }

                }

            }
            completionHandler(null)
        }) {

            // These headers are added to every request this method sends.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", "application/json")
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)

                return headers
            }

        }
        // If the application instance is null, the safe call skips queueing, so no request is sent
        // and the handler is never called.
        val instance = CrashApplicationClass.instance
        instance?.addToRequestQueue(postReq, TAG)
    }

    companion object {
        /**
         * The recharge amounts MainActivity.postPaypal stored at start, as the rows of this list and
         * of the drawer's RechargePayPal.
         */
        fun rechargeAmounts(ctx: Context): MutableList<PaypalRechargeGetSet> {
            // Parses the stored JSON array. Each element must be an object with the string keys
            // amount, display_amount and description, or JSONException reaches the caller.
            val contacts = JSONArray(GlobalClass.getInstance().getRechargeAmount(ctx))
            val list = ArrayList<PaypalRechargeGetSet>()
            for (i in 0 until contacts.length()) {
                val jsonObject = contacts.getJSONObject(i)
                list.add(PaypalRechargeGetSet(jsonObject.getString("amount"),
                        jsonObject.getString("display_amount"), jsonObject.getString("description")))
            }
            return list
        }
    }

}
