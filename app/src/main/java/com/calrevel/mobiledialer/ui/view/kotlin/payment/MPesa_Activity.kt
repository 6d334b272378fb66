/*
 * Shows a payment page in a WebView whose address is built from the token in the stored sign-up
 * credentials, with a toolbar back arrow and a progress bar that follows page loading. onCreate
 * reads the credentials, sets up the views and loads the page only when the GlobalClass network
 * check passes; otherwise it shows a refresh notice instead. The options menu offers logout, which
 * packs the same credentials into JSON for MainActivity's logout dialog. Certificate errors stop
 * the load and show a dialog naming the error type.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.payment

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.calrevel.mobiledialer.MainActivity
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection

import dmax.dialog.SpotsDialog

import io.fabric.sdk.android.Fabric

import org.json.JSONObject

class MPesa_Activity : AppCompatActivity() {
    /**
     * Built once in onCreate by appending the raw token to BASE_URL plus "mpesa/?token=".
     */
    lateinit var mpesaUrl: String
    /**
     * Created in onCreate with the custom style; showDialog and hideDialog only wrap it.
     */
    lateinit var spotDialog: SpotsDialog
    lateinit var fcLink: WebView
    internal lateinit var  tool: Toolbar
    internal lateinit var tv: TextView
    lateinit var contactlink: String
    internal var pd: ProgressDialog? = null
    private var gc: GlobalClass? = null
    private lateinit var ctx: Context
    private var apiReqParams: APIReqParam? = null
    internal var h: Handler? = null
    /**
     * Read once in onCreate; id, token, device_id and number are copied from it into the fields
     * below.
     */
    private lateinit var signUpCredential: HashMap<String, String>
    lateinit var pDialog: ProgressDialog
    lateinit var progress: ProgressBar
    lateinit var balance: String
    private var mainAct: MainActivity? = null
    private var vId: String? = null
    private var vToken: String? = null
    private var vDeviceID: String? = null
    private var pref: PrefManager? = null
    val TAG = MPesa_Activity::class.java.simpleName
    private var username: String? = null
    lateinit var txtRefresh: TextView
    val WIZARD_PREF_NAME = "Register Preference"

    private fun hideDialog() {
        spotDialog.dismiss()
    }

    private fun showDialog() {
        spotDialog.show()
    }

    /**
     * Uses ctx, which is only assigned in onCreate, so calling this earlier throws an
     * uninitialized-property error.
     */
    fun displayMessage(toastString: String) {
        Toast.makeText(ctx, toastString, Toast.LENGTH_LONG).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(applicationContext, Crashlytics())
        setContentView(R.layout.m_pesa_activity)
        ctx = this
        spotDialog = SpotsDialog(ctx, R.style.CustomSpotDialog)
        pref = PrefManager(ctx)
        // A plain new instance, used only as the target of showLogoutDialog when logout is chosen.
        mainAct = MainActivity()
        apiReqParams = APIReqParam()
        signUpCredential = pref!!.signUpCredential
        vId = signUpCredential.get("id")
        vToken = signUpCredential.get("token")
        vDeviceID = signUpCredential.get("device_id")
        username = signUpCredential.get("number")
        fcLink = findViewById<WebView>(R.id.fcLink)
        progress = findViewById<View>(R.id.progressBar) as ProgressBar
        // Kept hidden until the first progress callback reports a value below 100.
        progress!!.setVisibility(View.GONE)
        gc = GlobalClass.getInstance()
        txtRefresh = findViewById<View>(R.id.txtRefresh) as TextView

        // Credentials come from the stored sign-up map, where a missing key gives null; a null
        // token is concatenated as the text "null".
        mpesaUrl = URLCollection.obj.BASE_URL + "mpesa/?token=" + vToken
        // Logs only the part before "?", so the token stays out of the output: for example,
        // BASE_URL + "mpesa/?token=abc" prints as BASE_URL + "mpesa/".
        println("Original url::" + mpesaUrl.substringBefore("?"))

        tool = findViewById<View>(R.id.toolbar) as Toolbar
        tv = findViewById<View>(R.id.toolbar_text) as TextView
        setSupportActionBar(tool)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
        tv.setText(R.string.hint_mPesa)
        tv.setTextColor(getResources().getColor(R.color.recordingandcodec))
        tool.setNavigationIcon(getResources().getDrawable(R.drawable.backarrow))
        tool.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        fcLink!!.getSettings().setJavaScriptEnabled(true)
        fcLink!!.getSettings().setJavaScriptEnabled(true)
        fcLink!!.getSettings().setPluginState(WebSettings.PluginState.ON)
        fcLink!!.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The blue filter is set again on every progress update, not once.
                progress!!.getProgressDrawable().setColorFilter(

                        Color.BLUE, PorterDuff.Mode.SRC_IN)

                progress!!.setProgress(newProgress)
                // At 100 the bar is hidden, and any lower value makes it visible. A sequence of
                // 10, 60, 100 shows the bar, keeps it shown, then hides it.
                if (newProgress == 100)
                    progress!!.setVisibility(View.GONE)
                else
                    progress!!.setVisibility(View.VISIBLE)
            }
        })


        // Only this branch loads the page. The other branch swaps the WebView for the refresh text
        // and also shows a short toast.
        if (gc!!.isNetworkAvailable(this)) {
            gc!!.hideKeypad(this)
            // The client is attached before loadUrl, so certificate errors on the first load
            // already reach onReceivedSslError.
            fcLink!!.setWebViewClient(SSLTolerentWebViewClient())
            fcLink!!.loadUrl(mpesaUrl)
            fcLink!!.setVisibility(View.VISIBLE)

            txtRefresh.setVisibility(View.GONE)
        } else {
            fcLink!!.setVisibility(View.GONE)
            txtRefresh = findViewById<View>(R.id.txtRefresh) as TextView
            txtRefresh.setVisibility(View.VISIBLE)
            txtRefresh.setText(R.string.network_not_available)
            Toast.makeText(this, resources.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show()
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }


    /**
     * Only logout1 is handled here. Any other item goes to the superclass, and item is asserted
     * non-null.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        var id: Int

        id = item!!.getItemId()
        if (id == R.id.logout1) {
            item.isVisible = true
            val json = JSONObject()
            // Keys come from APIReqParam fields. With Android's JSONObject, a null value such as a
            // missing id removes the key instead of storing null.
            json.put(apiReqParams!!.ID, vId)
            json.put(apiReqParams!!.USERNAME, username)
            json.put(apiReqParams!!.MobileType, apiReqParams!!.ANDROID)
            json.put(apiReqParams!!.DEVICE_ID, vDeviceID)
            json.put(apiReqParams!!.TOKEN, vToken)
            mainAct!!.showLogoutDialog(ctx, json)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs each time the menu is prepared: plan and search are always hidden and logout is always
     * shown, whatever menu_main declares.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        menu.findItem(R.id.plan).isVisible = false

        menu.findItem(R.id.action_search).isVisible = false

        menu.findItem(R.id.logout1).isVisible = true

        return super.onPrepareOptionsMenu(menu)
    }
    inner class SSLTolerentWebViewClient : WebViewClient() {

        /**
         * The message starts out generic, and the when replaces it only for the four listed
         * primary errors. For example, SSL_EXPIRED gives "The certificate has expired.", while any
         * other code keeps "SSL Certificate error.".
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {

            val builder = AlertDialog.Builder(ctx)
            var message = "SSL Certificate error."
            when (error.getPrimaryError()) {
                SslError.SSL_UNTRUSTED -> message = "The certificate authority is not trusted."
                SslError.SSL_EXPIRED -> message = "The certificate has expired."
                SslError.SSL_IDMISMATCH -> message = "The certificate Hostname mismatch."
                SslError.SSL_NOTYETVALID -> message = "The certificate is not yet valid."
            }
            // Cancelled before the dialog is built, so the load stops whatever the user does. The
            // dialog offers only a cancel button and never a way to proceed.
            handler.cancel()

            builder.setTitle("SSL Certificate Error")
            builder.setMessage(message)
            builder.setNegativeButton("cancel") { dialog, which -> dialog.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }
    }


}
