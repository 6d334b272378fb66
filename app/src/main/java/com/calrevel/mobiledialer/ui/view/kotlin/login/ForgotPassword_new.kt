/*
 * Takes an email address, checks its format and posts it as the username to the server's
 * forgot-password endpoint through the app-wide Volley request queue. The submit button and the
 * keyboard's Done action follow the same path: validate, check the network, then send. A spots
 * progress dialog is shown before the request goes out and is dismissed in both the success and
 * the error callback. When the response code is "200", the server's success text is shown and the
 * login screen is started. When the server sends error text, it is shown through the shared global
 * helper.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.calrevel.mobiledialer.CrashApplicationClass
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.ui.view.java.model.Boast
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection

import dmax.dialog.SpotsDialog

import org.json.JSONObject

class ForgotPassword_new : AppCompatActivity(), View.OnClickListener {
    private val TAG = ForgotPassword_new::class.java.simpleName

    private lateinit var eEmail : EditText
    private var btnSubmit : Button? = null

    private var gc: GlobalClass? = null
    private var apiReqParams : APIReqParam? = null

    private var sEmail : String? = null
    private var sMobile : String? = null
    private var ctx : Context?= null
    /**
     * Text size in raw pixels, set only when the device is a tablet.
     */
    private var size: Int? = null

    // Progress dialog
    private var spotDialog: SpotsDialog? = null
    /**
     * Both dialog helpers force-unwrap spotDialog, so they must not run before onCreate has
     * created it.
     */
    private fun hideDialog() {
        spotDialog!!.dismiss()
    }

    private fun showDialog() {
        spotDialog!!.show()
    }
    private val EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"

    fun getTAG(): String {return TAG}

    // Checks that the entered email address is not empty and well formed
    fun isValid() : Boolean{
        // Stores the text in sEmail as a side effect, so the request sends the value that was just
        // checked.
        sEmail = eEmail.text.toString()

        if (sEmail!!.isEmpty()){
            eEmail.error = resources?.getString(R.string.ent_email_add)
            return false
        }else if (!sEmail!!.matches(EMAIL_PATTERN.toRegex())){
            eEmail.error = resources?.getString(R.string.should_proper_email)
            return false
        }else{
            // Clearing the error removes any message left over from an earlier failed attempt.
            eEmail.error = null
            return true
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.btnSubmit ->{
                if (isValid()){
                    // When the device is offline, a short toast is shown and nothing is sent.
                    if (gc!!.isNetworkAvailable(ctx))
                    {
                        sEmail = eEmail.text.toString()
                        // The handler is empty because the success message and the navigation
                        // happen inside the response listener itself.
                        requestForgotPassword{

                        }

                    }else{
                        Boast.makeText(applicationContext, resources.getString(R.string.err_network), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_password_new)

        ctx = this
        gc = GlobalClass.getInstance()
        apiReqParams = APIReqParam()



        eEmail = findViewById(R.id.eEmail) as EditText
        btnSubmit = findViewById(R.id.btnSubmit) as Button



        // The dialog is created here, before either click path can call showDialog.
        spotDialog = SpotsDialog(ctx, R.style.CustomSpotDialog)

        // COMPLEX_UNIT_PX means the 20 is taken as raw pixels, not scaled pixels.
        if (gc!!.isTablet(this)){
            size = 20
            btnSubmit!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, size!!.toFloat())
        }

        eEmail.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
                when(i){
                    EditorInfo.IME_ACTION_DONE ->{
                        onEditorAction()
                    }
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // for the editor action still runs.
                return false
            }

        })

        btnSubmit!!.setOnClickListener(this)
        
    }

    /**
     * Runs the same checks and request as the submit button, for the keyboard's Done action.
     */
    fun onEditorAction(): Boolean{
        if (isValid()){
            if (gc!!.isNetworkAvailable(ctx)){
                sEmail = eEmail.text.toString()
                requestForgotPassword{

                }
            }else{
                Boast.makeText(applicationContext, resources.getString(R.string.err_network), Toast.LENGTH_SHORT).show()
            }
        }
        return false
    }

    /**
     * completionHandler receives the response JSON on success, or null on error, and is called
     * after the dialog is dismissed.
     */
    fun requestForgotPassword(completionHandler: (JSONObject?) -> Unit) {
        var responsecode : String? = null

        showDialog()

        // Dismiss keypad
        gc!!.hideKeypad(this)

        val params = JSONObject()
        params.put(apiReqParams!!.USERNAME, sEmail)


        val jsObjRequest = object : JsonObjectRequest(Request.Method.POST, URLCollection.obj.BASE_URL + "signup/forgot_password",
                params, object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject?) {

                Log.d(getTAG(), "/post request Forgot Password! Response: " + response)

                hideDialog()
                // The code is read as a string and compared to "200". Any other value skips the
                // message and navigation, but the handler is still called.
                responsecode = response!!.getString(apiReqParams!!.RESPONSECODE)

                if (responsecode == "200") {
                    var successmsg = response.getString(apiReqParams!!.SUCCESS)
                    Boast.makeText(applicationContext, successmsg, Toast.LENGTH_LONG).show()
                    // Starts the login screen on top of this one.
                    val mainintent = Intent(this@ForgotPassword_new, Login::class.java)
                    startActivity(mainintent)
                }
                completionHandler(response)
            }
        }, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                VolleyLog.e(getTAG(), "/post request fail! Error: ${error.message}")

                // Display the error message sent by the server, if any
                val networkResponse = error.networkResponse
                if (networkResponse != null && networkResponse.data != null) {

                    // The error body is decoded as UTF-8 and its "error" field is extracted by
                    // trimMessage. Nothing is shown when there is no body or no message.
                    val res = String(networkResponse.data, Charsets.UTF_8)
                    val message = gc!!.trimMessage(res, "error")
                    if (message != null) {
                        gc!!.displayMessage(ctx, message)
                    }
                }

                hideDialog()
                completionHandler(null)
            }
        })
        {
            /**
             * Passing some request headers
             */
            override fun getHeaders(): Map<String, String> {
                // Every request carries the content type and the x-auth-token value taken from
                // URLCollection.
                val headers = HashMap<String, String>()
                headers.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return headers
            }
        }

        // Adding request to request queue
        CrashApplicationClass.getInstance()?.addToRequestQueue(jsObjRequest, TAG)
    }
}
