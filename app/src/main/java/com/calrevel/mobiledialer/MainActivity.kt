/*
 * Hosts the signed-in dialer screen. It has a navigation drawer that swaps screens into
 * R.id.frame, a drawer header filled from stored credentials and server replies, and the start,
 * stop and permission handling of the SIP background service. onCreate reads the id, token, device
 * id and number from PrefManager before any request is sent, because every request body carries
 * them. Each server call is a Volley JSON POST with fixed headers. It acts on the reply only when
 * the response code is "200", and it ends by calling its completion handler with either the reply
 * or null. Logout goes from a confirmation dialog through postLogout and disconnect to a cleared
 * Login task.
 */
package com.calrevel.mobiledialer

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.provider.Settings
import android.support.design.widget.NavigationView
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonObjectRequest
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.api.SipProfile
import com.calrevel.mobiledialer.contactsync.Contact_sync
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.models.TopupModel
import com.calrevel.mobiledialer.service.SipService
import com.calrevel.mobiledialer.service.receiver.ApplicationSelectorReceiver
import com.calrevel.mobiledialer.service.receiver.NetworkChangeReceiver
import com.calrevel.mobiledialer.service.receiver.SipStatusReceiver
import com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.favcontactfragment.FavContacts
import com.calrevel.mobiledialer.ui.view.java.fontstyle.CustomTypefaceSpan
import com.calrevel.mobiledialer.ui.view.java.menucontent.AvailableDid
import com.calrevel.mobiledialer.ui.view.java.menucontent.ContactUsJava
import com.calrevel.mobiledialer.ui.view.java.menucontent.PurchaseDid
import com.calrevel.mobiledialer.ui.view.java.model.Boast
import com.calrevel.mobiledialer.ui.view.kotlin.Home_tab
import com.calrevel.mobiledialer.ui.view.kotlin.login.Login
import com.calrevel.mobiledialer.ui.view.kotlin.menucontent.AboutApp
import com.calrevel.mobiledialer.ui.view.kotlin.menucontent.ChangePassword
import com.calrevel.mobiledialer.ui.view.kotlin.menucontent.EditProfile_new
import com.calrevel.mobiledialer.ui.view.kotlin.model.APIReqParam
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection
import com.calrevel.mobiledialer.ui.view.kotlin.payment.RechargePayPal
import com.calrevel.mobiledialer.utils.CustomDistribution
import com.calrevel.mobiledialer.utils.PreferencesProviderWrapper

import org.json.JSONException
import org.json.JSONObject

import kotlin.text.Charsets

class MainActivity : AppCompatActivity(), CrashApplicationClass.Listener {
    /**
     * Set by the first back press on the home screen and cleared two seconds later by a task
     * posted to a Handler. A second press while it is still true sends the user to the launcher
     * instead of showing the toast again.
     */
    internal var doubleBackToExitPressedOnce: Boolean = false
    /**
     * Recharge amounts as TopupModel entries. postPaypal appends to this list, and post_recharge
     * replaces it with a new list. Both hand it to setTopupList when the reply succeeds.
     */
    lateinit var topupRecord: ArrayList<TopupModel>
    /**
     * Filled from toolbar.height in onCreate. getHeight casts it to Int, which throws while it is
     * still null, so getHeight needs onCreate to have run.
     */
    private var height: Int? = null
    private var phnumb: String? = null
    private var lastName: String? = null
    private var firstName: String? = null
    private var token: String? = null
    internal var bundle = Bundle()
    private var menuString: String? = null
    private var homefragment: Home_tab? = null
    private var fragment: Fragment? = null
    private var fragmentTransaction: FragmentTransaction? = null
    private var fragmentManager: FragmentManager? = null
    /**
     * Set to this at the start of onCreate. The request callbacks use it for messages, preference
     * writes and broadcasts, so no request may be sent before onCreate has assigned it.
     */
    private lateinit var ctx: Context
    private var gc: GlobalClass? = null
    private var drawerLayout: DrawerLayout? = null
    private var email: String? = null
    private var number: String? = null
    private var lname: String? = null
    private var fname: String? = null
    private var idd: String? = null
    private var vId: String? = null
    private var vToken: String? = null
    private var vDeviceID: String? = null
    private var username: String? = null
    /**
     * Read from PrefManager in onCreate. The keys used here are id, token, device_id, number,
     * first_name and last_name. It is lateinit, so loadNavHeader and the logout menu item depend
     * on onCreate filling it first.
     */
    private lateinit var signUpCredential: HashMap<String, String>
    /**
     * Holds the JSON key names used for request bodies and for reading replies. It is created in
     * onCreate before any request is built, and every post method reads its keys from it.
     */
    private lateinit var apiReqParams: APIReqParam
    private var navHeader: View? = null
    private var txtUName: TextView? = null
    private var txtUPhoneNumber: TextView? = null
    private var txtUBalance: TextView? = null
    private var txtUPoints: TextView? = null
    private var bIdval: String? = null
    private var bBalanceval: String? = null
    private var tv: TextView? = null
    private var tv1: TextView? = null
    private var referral_code: String? = null
    private var base_currency: String? = null
    private var paypal_status: String? = null
    private var paypal_clientid: String? = null
    private var paypal_tax: String? = null
    private var version: String? = null
    private var paypal_secret_key: String? = null
    private var points: String? = null
    private var currency_1: String? = null
    private var currency_2: String? = null
    private var contactus: String? = null
    lateinit var call_rate_list: ArrayList<String>
    private var country_name: String? = null
    private var connect_cost: String? = null
    private var cost: String? = null
    private var img_path: String? = null
    private var paypal_percentage_charges: String? = null
    private var stripe_public_key: String? = null
    private var stripe_tax: String? = null
    private var stripe_perecentage_tax: String? = null
    /**
     * Created in onCreate. postLogout and showAlertDialog create it again with their given context
     * before writing has_been_quit.
     */
    private var prefProviderWrapper: PreferencesProviderWrapper? = null
    private var credential: HashMap<String, String>? = null
    /**
     * Created in onCreate after initNavigationDrawer, which is early enough only because the
     * drawer reads it when opened, not while being set up. disconnect, postLogout and
     * showAlertDialog replace it with a new PrefManager for their context.
     */
    private var pref: PrefManager? = null
    /**
     * Both receivers are registered at the end of onCreate: the SIP status receiver on this
     * activity and the network receiver on the application context. postLogout unregisters both.
     * onDestroy unregisters only the SIP one, inside a try, because after a logout it is already
     * gone.
     */
    private lateinit var sipStatusReceiver: SipStatusReceiver
    private lateinit var networkChangeReceiver: NetworkChangeReceiver
    private var onForeground: Boolean = false
    private var action: String? = null
    lateinit var mNavigationView: NavigationView
    lateinit var toolbar: Toolbar
    val TAG = MainActivity::class.java.getSimpleName()
    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult. A result carrying
     * any other code is ignored there.
     */
    private val PREMISSION_CONTACT_REQUEST_CODE = 1
    /**
     * Request code of the overlay-permission settings screen. onActivityResult uses it to pick
     * that screen's return out of all activity results.
     */
    private val CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084
    /**
     * True while leaving the screen should store CALL_API as "yes". Opening the store page, either
     * button of the update dialog, and a successful logout set it false so those exits skip the
     * write. Every onResume sets it true again.
     */
    private var callApi = true

    /**
     * Walks every service returned by getRunningServices, with the count unlimited, and matches on
     * the full class name. It is used before stopSipService so a stop is sent only when an
     * instance is listed.
     */
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName() == service.service.className) {
                return true
            }
        }
        return false
    }

    /**
     * Last connection status recorded by showSnackbar, either "Connected" or "Disconnect". It
     * starts as an empty string.
     */
    internal var sip_connected = ""

    /*
    * Show SnackBar with the SIP connection state
    *
    * */
    fun showSnackbar(ctx1: Context, message: Int, action: Int, clickListener: android.view.View.OnClickListener?) {
        // ctx1 must be an Activity, because the snackbar anchors on its content view. message is a
        // string resource for the text. action only picks the style: R.string.close gives the red
        // background, the close icon and the "Disconnect" status, and any other value gives green,
        // the success icon and "Connected".
        val snackbar = Snackbar.make((ctx1 as Activity).findViewById<View>(android.R.id.content), "", Snackbar.LENGTH_SHORT)
        val layout = snackbar.view as Snackbar.SnackbarLayout
        val textView: TextView
        textView = layout.findViewById(R.id.snackbar_text)
        // The stock snackbar text is hidden, not removed. The inflated custom layout is then
        // inserted at index 0 of the snackbar layout, so the custom icon and message appear ahead
        // of the stock views.
        textView.visibility = View.INVISIBLE
        val snackbarView = LayoutInflater.from(ctx1).inflate(R.layout.my_snackbar, null)
        val iv = snackbarView.findViewById<ImageView>(R.id.snackbar_image)
        val snackbarTextView = snackbarView.findViewById<TextView>(R.id.snackbar_message)
        snackbarTextView.setText(message)
        snackbarTextView.setTextColor(Color.WHITE)
        val status: String
        if (action == R.string.close) {
            layout.setBackgroundColor(ctx1.getResources().getColor(R.color.red_500))
            iv.setImageResource(R.drawable.snackbar_close)
            status = "Disconnect"
        } else {
            layout.setBackgroundColor(ctx1.getResources().getColor(R.color.colorgreensip))
            iv.setImageResource(R.drawable.snackbar_success)
            status = "Connected"
        }
        if (sip_connected == null && sip_connected.length == 0) {
            snackbar.show()
        } else {

            if (!sip_connected.equals(status)) {
                snackbar.show()
                sip_connected = status

            }
        }
        // The custom view is attached whatever the previous status was. Tapping its icon passes
        // the snackbar to SnackbarDismissListener.
        layout.addView(snackbarView, 0)
        snackbar.show()
        iv.setOnClickListener(SnackbarDismissListener(snackbar))
    }

    /**
     * Checks nine permissions, including the app's own CONFIGURE_SIP string. It returns true only
     * when every one reads PERMISSION_GRANTED, so a single denial sends onResume down the request
     * path.
     */
    private fun checkPermission(): Boolean {
        val perm1 = ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.READ_CONTACTS)
        val perm2 = ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.WRITE_CONTACTS)
        val perm3 = ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.READ_PHONE_STATE)
        val perm4 = ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.RECORD_AUDIO)
        val perm5 = ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.MODIFY_AUDIO_SETTINGS)
        val perm6 = ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val perm7 = ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val perm8 = ContextCompat.checkSelfPermission(applicationContext, "com.calrevel.mobiledialer.android.permission.CONFIGURE_SIP")
        val perm9 = ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.USE_SIP)
        return perm1 == PackageManager.PERMISSION_GRANTED
                && perm2 == PackageManager.PERMISSION_GRANTED
                && perm3 == PackageManager.PERMISSION_GRANTED
                && perm4 == PackageManager.PERMISSION_GRANTED
                && perm5 == PackageManager.PERMISSION_GRANTED
                && perm6 == PackageManager.PERMISSION_GRANTED
                && perm7 == PackageManager.PERMISSION_GRANTED
                && perm8 == PackageManager.PERMISSION_GRANTED
                && perm9 == PackageManager.PERMISSION_GRANTED
    }

    /**
     * If the system says a rationale should be shown for any of the nine permissions, a listed SIP
     * service is stopped first. A non-cancelable dialog then points the user to settings.
     * Otherwise the nine are requested in the same order checkPermission uses, under
     * PREMISSION_CONTACT_REQUEST_CODE.
     */
    private fun requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_CONTACTS)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_CONTACTS)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.MODIFY_AUDIO_SETTINGS)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, "com.calrevel.mobiledialer.android.permission.CONFIGURE_SIP")
                || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.USE_SIP)) {

            if (isMyServiceRunning(SipService::class.java))
                stopSipService()
            AlertDialog.Builder(this)
                    .setTitle("Permission Access")
                    .setMessage("You must have to allow all permission from setting of application?")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            try {

                                // Opens this package's page in system settings. If no activity
                                // handles that action, the general list of applications is opened
                                // instead.
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                val uri = Uri.parse("package:" + applicationContext.packageName)
                                intent.data = uri
                                startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                                startActivity(intent)
                            }

                        }
                    })
                    .setNegativeButton(android.R.string.no, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // The "no" button checks again. If everything has been granted in the
                            // meantime, the SIP and contact sync services start. If not, the
                            // request flow repeats, which can bring this same dialog back.
                            if (checkPermission()) {
                                startSipService()
                                val intent = Intent(getApplicationContext(), Contact_sync::class.java)
                                startService(intent)
                            } else
                                requestPermission()
                        }
                    })
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .show()
                    .setCanceledOnTouchOutside(false)
        }
        else {
            // The array order fixes the grantResults indexes read in onRequestPermissionsResult:
            // index 0 is READ_CONTACTS and index 4 is MODIFY_AUDIO_SETTINGS.
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.MODIFY_AUDIO_SETTINGS, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "com.calrevel.mobiledialer.android.permission.CONFIGURE_SIP", android.Manifest.permission.USE_SIP), PREMISSION_CONTACT_REQUEST_CODE)

        }
    }


    /**
     * Each call starts a new thread named StartSip. onResume, onBackPressed and the permission
     * dialogs may each call it, so one session can send many start requests to the service.
     */
    private fun startSipService() {
        Log.d(TAG, "Start Sip Service")
        object : Thread("StartSip") {
            override fun run() {

                // The implicit service action is limited to this package by setPackage. The
                // outgoing_activity extra names MainActivity as a ComponentName.
                val intent = Intent("com.calrevel.mobiledialer.service.SipService")
                intent.setPackage(this@MainActivity.getPackageName())
                intent.putExtra("outgoing_activity", ComponentName(this@MainActivity, MainActivity::class.java))
                this@MainActivity.startService(intent)

                // Runs on the same worker thread after startService returns, so the first-setup
                // preference work stays off the main thread.
                postStartSipService()
            }
        }.start()
    }

    private fun postStartSipService() {
        Log.d(TAG, "Post Start Sip Service")
        // When CustomDistribution asks for a first-setting screen, the fast preferences activity
        // opens on every call until has_already_setup becomes true. This branch never sets that
        // flag itself.
        if (CustomDistribution.showFirstSettingScreen()) {
            if (!prefProviderWrapper!!.getPreferenceBooleanValue("has_already_setup", false)) {
                val myIntent = Intent("com.calrevel.mobiledialer.ui.action.PREFS_FAST")
                myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(myIntent)
            }
        } else {
            // The old value is read before it is overwritten with true. That way
            // resetAllDefaultValues runs only on the first call while the flag is still unset, for
            // example right after install.
            val needFirstSetup = !prefProviderWrapper!!.getPreferenceBooleanValue("has_already_setup", false)
            prefProviderWrapper!!.setPreferenceBooleanValue("has_already_setup", true)
            if (needFirstSetup) {
                Log.d(TAG, "Post Start Sip Service elseif")
                prefProviderWrapper!!.resetAllDefaultValues()
            }
        }
    }

    /**
     * Builds the same package-limited intent with the same extra as startSipService, so
     * stopService reaches the service that start created.
     */
    private fun stopSipService() {
        val intent = Intent("com.calrevel.mobiledialer.service.SipService")
        intent.`package` = packageName
        //Set parameter to sip service of outgoing activity
        intent.putExtra("outgoing_activity", ComponentName(this@MainActivity, MainActivity::class.java))
        stopService(intent)
    }


    /*
    * Method for applying font from assets style folder and setting custom font to navigation item
    * */
    fun applyFontToMenuItem(mi: MenuItem) {
        // Loads the font from assets on every call and spans it over the whole title. For an empty
        // title the span covers zero characters.
        val font = Typeface.createFromAsset(assets, "fonts/OpenSans_Regular.ttf")
        val mNewTitle = SpannableString(mi.title)
        mNewTitle.setSpan(CustomTypefaceSpan("", font), 0, mNewTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        mi.title = mNewTitle
    }

    /**
     * Method to delete registered user data when logout
     */
    fun deleteUserFromPref(ctx: Context) {
        // commit() writes synchronously, so the file is empty before Login starts.
        ctx.getSharedPreferences("Register Preference", Context.MODE_PRIVATE).edit().clear().commit()
        // Deletes every row under SipProfile.ACCOUNT_URI with no selection, after the preference
        // file has been cleared.
        ctx.getContentResolver().delete(SipProfile.ACCOUNT_URI, null, null)
    }

    /*
     *Method for unregister any SIP Account from the SIP Server
     */
    fun disconnect(quit: Boolean, ctx: Context) {
        // Always broadcasts the outgoing-unregister action and clears the dial digits. Only when
        // quit is true does it also mark the user logged out, wipe the stored data, start Login on
        // a fresh task and finish ctx, which must then be an Activity. Any exception is caught and
        // dropped.
        pref = PrefManager(ctx)
        try {
            val intent = Intent("com.calrevel.mobiledialer.service.ACTION_OUTGOING_UNREGISTER")
            intent.putExtra("outgoing_activity", ComponentName(ctx, MainActivity::class.java))
            ctx.sendBroadcast(intent)
            pref!!.setKeyDigitsOnTextWatcher("")
            if (quit) {
                pref!!.setLoggedIn(false)
                deleteUserFromPref(ctx)
                // CLEAR_TASK together with NEW_TASK makes Login the only activity in its task, so
                // pressing back there cannot return to this screen.
                val intent1 = Intent(ctx, Login::class.java)
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(intent1)
                (ctx as Activity).finish()
                // Runs after finish, because finish only schedules the teardown and does not stop
                // the rest of this block.
                pref!!.setKeyIsDialNo("")

            }
        } catch (e: Exception) {

        }

    }


    fun getHeight(): Int {
        println("Height 2 :::::" + height)
        return height as Int
    }

    /**
     * Method for fetching signUp user profile details
     */
    fun getProfile(completionHandler: (JSONObject?) -> Unit) {
        // Posts the id, the token and a comma list of wanted fields to account/profile. On "200"
        // the name, email and number are kept in fields and written to the header. The handler
        // gets the reply whatever its code.
        val PROFILE_TAG = "post Drawer GetProfile"
        val params = JSONObject()
        params.put(apiReqParams.ID, vId)
        params.put(apiReqParams.OBJECT_PARAMS, "first_name,last_name,email,number")
        params.put(apiReqParams.TOKEN, vToken)

        val req = object : JsonObjectRequest(
                Request.Method.POST,
                URLCollection.obj.BASE_URL + "account/profile",
                params,
                Response.Listener { response ->
                    Log.d(TAG, "/$PROFILE_TAG request OK! Response: $response")
                    try {
                        if (response.getString(apiReqParams.RESPONSECODE) == "200") {

                            // getString throws JSONException for a missing key, and that is caught
                            // below. A reply missing one of these fields leaves the later fields
                            // and the header unchanged, but it still reaches the handler.
                            firstName = response.getString(apiReqParams.FIRSTNAME)
                            lastName = response.getString(apiReqParams.LASTNAME)
                            email = response.getString(apiReqParams.EMAIL)
                            number = response.getString(apiReqParams.NUMBER)

                            //apply value to nevigation header
                            val str_name = firstName + " " + lastName
                            // With first_name "A" and last_name "B" the view reads "User ID: A B";
                            // the number line reads "Acc Num: " followed by the number.
                            this.txtUName!!.text = "User ID: $str_name"
                            this.txtUPhoneNumber!!.text = "Acc Num: $number"

                        }
                    } catch (e: JSONException) {
                        Log.d(TAG, "Drawer GetProfile JsonError " + e.message)
                    }

                    completionHandler(response)

                },
                Response.ErrorListener { error ->
                    VolleyLog.e(TAG, "/$PROFILE_TAG request fail! Error: " + error.message)
                    // Volley gives no networkResponse for failures without a server reply, so only
                    // replies with a body are examined. For a 401 the message extracted with key
                    // "error" is not shown here. Other codes show it when it is non-null.
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        if (networkResponse.statusCode == 401) {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            gc!!.trimMessage(body, "error")
                        } else {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "error")
                            if (error_msg != null)
                                gc!!.displayMessage(ctx, error_msg)    //print error message
                        }

                    }
                    // Called after every error with null, so callers can tell failure apart from a
                    // reply.
                    completionHandler(null)
                }) {

            /**
             * Passing some request headers
             * */
            override fun getHeaders(): MutableMap<String, String> {
                // The content type and the x-auth-token value come from URLCollection. The user's
                // own token travels in the JSON body, not in the headers.
                val headers = HashMap<String, String>()
                headers.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return headers
            }
        }

        // A retry count below zero means a failed attempt is not repeated: Volley checks the
        // remaining attempts after the first failure and gives up.
        req.retryPolicy = DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        // The request is queued under TAG. With the safe call, a null instance means nothing is
        // queued and neither listener ever runs.
        CrashApplicationClass.getInstance()?.addToRequestQueue(req, TAG)
    }


    /**
     * Method for initializing the NavigationDrawer
     */
    fun initNavigationDrawer() {
        //This method will trigger on item Click of navigation menu From Drawer
        @SuppressLint("WrongConstant") val navigationView = findViewById<View>(R.id.nav_view) as NavigationView
        // Every top-level item, and each item of a non-empty submenu, gets the asset font. Submenu
        // items are styled before their parent item.
        val menu = navigationView.menu
        for (i in 0 until menu.size()) {
            val mi = menu.getItem(i)

            //for applying a font to subMenu ...
            val subMenu = mi.subMenu
            if (subMenu != null && subMenu.size() > 0) {
                for (j in 0 until subMenu.size()) {
                    val subMenuItem = subMenu.getItem(j)
                    applyFontToMenuItem(subMenuItem)
                }
            }
            applyFontToMenuItem(mi)
        }
        //Associate the navigation view to drawerlayout
        drawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        // Home is checked and its title put on the toolbar before any selection, matching the
        // Home_tab that onCreate places in the frame.
        navigationView.setCheckedItem(R.id.nav_home)
        //Fetch the actionbar title
        menuString = String.format(getString(R.string.nav_home))
        toolbar.setTitle(menuString)
        // Each branch sets menuString. Drawer-screen branches also set fragment and the toolbar
        // text, and the block after the when commits that fragment. The listener returns true, so
        // the tapped item is shown as selected.
        navigationView.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.nav_home -> {
                    menuString = String.format(getString(R.string.nav_home))
                    menu.findItem(R.id.nav_home)

                    // Home builds a new Home_tab, commits it with its own back-stack entry and
                    // closes the drawer in this branch, without going through fragment.
                    homefragment = Home_tab()
                    fragmentTransaction = fragmentManager!!.beginTransaction()
                    fragmentTransaction!!.replace(R.id.frame, homefragment!!)
                    fragmentTransaction!!.addToBackStack(null)
                    fragmentTransaction!!.commit()
                    tv!!.text = String.format(getString(R.string.app_name))
                    drawerLayout!!.closeDrawers()
                }
                //section to display Recharge fragment
                R.id.nav_recharge -> {
                    menuString = String.format(getString(R.string.nav_recharge))
                    // This branch and the others like it only set fragment and the toolbar text
                    // view. The commit, the toolbar title and closing the drawer all happen in the
                    // block after the when.
                    fragment = RechargePayPal()
                    tv!!.text = String.format(getString(R.string.nav_recharge))
                }
                R.id.nav_available_did -> {
                    menuString = String.format(getString(R.string.nav_available_did))
                    fragment = AvailableDid()
                    tv!!.text = String.format(getString(R.string.nav_available_did))
                }
                R.id.nav_purchase_did -> {
                    menuString = String.format(getString(R.string.nav_purchase_did))
                    fragment = PurchaseDid()
                    tv!!.text = String.format(getString(R.string.nav_purchase_did))
                }
                R.id.nav_fav -> {
                    menuString = String.format(getString(R.string.nav_fav))

                    menu.findItem(R.id.nav_fav)
                    fragment = FavContacts()
                    tv!!.text = String.format(getString(R.string.nav_fav))
                }

                //section to display Edit Profile fragment
                R.id.nav_editprofile -> {
                    menuString = String.format(getString(R.string.nav_edt))

                    fragment = EditProfile_new()
                    tv!!.text = String.format(getString(R.string.nav_edt))
                }

                R.id.nav_changepass -> {
                    menuString = String.format(getString(R.string.nav_chngepass))
                    fragment = ChangePassword()
                    tv!!.text = String.format(getString(R.string.nav_chngepass))
                }
                //section to display About_Us fragment
                R.id.nav_aboutapp -> {
                    menuString = String.format(getString(R.string.nav_aboutapp))
                    fragment = AboutApp()
                    tv!!.text = String.format(getString(R.string.nav_aboutapp))
                }
                //section to display ContactUs Fragment
                R.id.nav_contactus -> {
                    menuString = String.format(getString(R.string.nav_contactus))
                    fragment = ContactUsJava()
                    tv!!.text = String.format(getString(R.string.nav_contactus))
                }


                R.id.nav_shareapp -> {
                    menuString = String.format(getString(R.string.nav_shareapp))
                    // Plain-text share. The subject is the app name, and the body is a
                    // recommendation line followed by the store link.
                    val intent = Intent(android.content.Intent.ACTION_SEND)
                    intent.setType("text/plain")
                    val shareBody = String.format(getString(R.string.app_name))
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareBody)
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, "\n" + "Let me recommend you this application" + "\n\n" + "https://play.google.com/store/apps/details?id=com.calrevel.mobiledialer" + " \n\n")
                    // The chosen app is reported to ApplicationSelectorReceiver, which stores it.
                    val chosen = PendingIntent.getBroadcast(this@MainActivity, 0, Intent(this@MainActivity, ApplicationSelectorReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
                    // The chooser's IntentSender fires the PendingIntent once an app is picked.
                    // Request code 0 with FLAG_UPDATE_CURRENT means one PendingIntent is reused
                    // across shares.
                    startActivity(Intent.createChooser(intent, "choose one", chosen.intentSender))
                    drawerLayout!!.closeDrawers()
                }

                R.id.nav_rateapp -> {
                    // Clearing callApi keeps onPause and onDestroy from writing CALL_API while the
                    // store is open. The market URI is tried first, and the web page is the
                    // fallback when no app handles it.
                    callApi = false
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calrevel.mobiledialer")))
                    } catch (e: ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.calrevel.mobiledialer")))
                    }

                }
                else -> {
                }
            }

            // Runs once fragment has been assigned. Each commit adds a back-stack entry, which
            // onBackPressed pops while more than one entry remains.
            if (fragment != null) {
                fragmentTransaction = fragmentManager!!.beginTransaction()

                // When home was the last pick, this puts homefragment in the frame rather than the
                // screen fragment still holds.
                if (menuString.equals(resources.getString(R.string.nav_home))) {
                    fragmentTransaction!!.replace(R.id.frame, homefragment!!)
                } else {
                    fragmentTransaction!!.replace(R.id.frame, fragment!!)
                }

                // setting the toolbar tittle dynamically
                toolbar.setTitle(menuString)
                fragmentTransaction!!.addToBackStack(null)

                fragmentTransaction!!.commit()
                drawerLayout!!.closeDrawers()
            }
            true
        }
        //Getting the ActionBarDrawerToggle for syncing the drawer with the toolbar icon
        val mDrawerToggle = object : ActionBarDrawerToggle(this@MainActivity, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            override fun onDrawerClosed(drawerView: View?) {
                super.onDrawerClosed(drawerView)

                //Closing keypad and update any changes to view.
                gc!!.hideKeypad(this@MainActivity)
                this@MainActivity.invalidateOptionsMenu()
            }


            //Called when a drawer has settled in a completely open state on opening drawer
            override fun onDrawerOpened(drawerView: View?) {
                //fetches user details from pref
                fname = pref!!.getKEY_FrstNAME()
                lname = pref!!.getKEY_LastNAME()
                phnumb = pref!!.getKEY_Number()

                //appending user name and number for display in nevigation drawer
                val strName = fname + " " + lname
                gc!!.hideKeypad(this@MainActivity)

                if (gc!!.isNetworkAvailable(ctx)) {
                    postBalance(DrawerOpenedCallback1)// post balance
                    getProfile(DrawerOpenedCallback2)// post getprofile
                }
                super.onDrawerOpened(drawerView)

                this@MainActivity.invalidateOptionsMenu()
            }

        }

        drawerLayout!!.addDrawerListener(mDrawerToggle)
        mDrawerToggle.setDrawerIndicatorEnabled(true)
        toolbar.setNavigationIcon(R.drawable.humburg_icon)
        mDrawerToggle.syncState()


    }

    /**
     * Method for load signUpUser details in NavigationDrawer
     */
    fun loadNavHeader() {
        // Does nothing offline. Online, the header name is first set from the stored first_name
        // and last_name, and then the balance and profile replies overwrite the header with server
        // values.
        gc!!.hideKeypad(this)

        if (gc!!.isNetworkAvailable(ctx)) {
            //fetches user details from pref
            val number = signUpCredential.get("number")
            val fName = signUpCredential.get("first_name")
            val lName = signUpCredential.get("last_name")
            // username and vDeviceID are refreshed here too. The logout menu item reads device_id
            // again on its own.
            username = signUpCredential.get("number")
            vDeviceID = signUpCredential.get("device_id")
            fname = pref!!.getKEY_FrstNAME()
            lname = pref!!.getKEY_LastNAME()
            phnumb = pref!!.getKEY_Number()

            //appending user name and number for display in nevigation drawer
            val strName = "$fName $lName"
            txtUName!!.text = "User ID: $strName"
            if (gc!!.isNetworkAvailable(ctx)) {
                postBalance(LoadNavHeaderCallback1)// post balance
                getProfile(LoadNavHeaderCallback2)// post getprofile
            }
        }

    }

    override fun onBecameBackground() {
        TODO("not implemented")
    }

    override fun onBecameForeground() {
        TODO("not implemented")
    }

    /**
     * Order matters in onCreate. The toolbar, fragment manager, apiReqParams and gc come first.
     * Credentials are read before loadNavHeader and the requests that send them. The receivers are
     * registered last, inside one try.
     */
    @SuppressLint(value = ["ResourceAsColor"])
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ctx = this
        // Initalizing toolbar
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        height = toolbar.height
        toolbar.setTitle(resources.getString(R.string.app_name))

        tv = findViewById<View>(R.id.toolbar_text2) as TextView
        tv!!.text = getString(R.string.app_name)
        fragmentManager = getSupportFragmentManager()
        apiReqParams = APIReqParam()
        gc = GlobalClass.getInstance()
        //declare arraylist for rechargeamount
        topupRecord = ArrayList()
        // On a fresh start Home_tab is committed with a back-stack entry. After recreation the
        // system restores the saved fragment, and the toolbar text is chosen from that fragment's
        // class.
        if (savedInstanceState == null) {
            //initiates the HomeTabFragment
            homefragment = Home_tab()

            fragmentTransaction = fragmentManager!!.beginTransaction()

            fragmentTransaction!!.replace(R.id.frame, homefragment!!)
            fragmentTransaction!!.addToBackStack(null)
            fragmentTransaction!!.commit()

        } else {
            // fragments[0] throws if the restored manager holds no fragment. The first class that
            // matches sets the text. Any other fragment attached to this activity gets the app
            // name.
            val currentFrag = supportFragmentManager.fragments[0]
            if (currentFrag is AvailableDid)
                tv!!.text = resources.getString(R.string.nav_available_did)
            else if (currentFrag is PurchaseDid)
                tv!!.text = resources.getString(R.string.nav_purchase_did)
            else if (currentFrag is RechargePayPal)
                tv!!.text = resources.getString(R.string.recharge)
            else if (currentFrag.activity is MainActivity)
                tv!!.text = resources.getString(R.string.app_name)

            // Only a restored Home_tab is kept. After recreation on any other screen homefragment
            // stays null, so back presses skip Home_tab's own handler.
            if (currentFrag is Home_tab) {
                homefragment = currentFrag
            }
        }

        //seeting up nevention drawer
        initNavigationDrawer()

        prefProviderWrapper = PreferencesProviderWrapper(this)
        pref = PrefManager(this)

        //fetching  user details from pref
        signUpCredential = pref!!.getSignUpCredential()
        vId = signUpCredential.get("id")
        vToken = signUpCredential.get("token")
        vDeviceID = signUpCredential.get("device_id")
        username = signUpCredential.get("number")
        //initiate the views in navigation header
        mNavigationView = findViewById<View>(R.id.nav_view) as NavigationView
        navHeader = mNavigationView.getHeaderView(0)
        // The header views are looked up in header view 0. The casts allow null, so a missing id
        // gives null, and the later !! accesses throw.
        txtUName = navHeader!!.findViewById<View>(R.id.name) as TextView?
        txtUPhoneNumber = navHeader!!.findViewById<View>(R.id.phnnumber) as TextView?
        txtUBalance = navHeader!!.findViewById<View>(R.id.balance) as TextView?
        txtUPoints = navHeader!!.findViewById<View>(R.id.tv_poitns) as TextView?
        // The points line of the header takes a referral code.
        txtUPoints!!.setText(R.string.hint_refer_code)
        // Each tap builds a new CustomReferDialogClass. Its OK button sends postReferCode.
        txtUPoints!!.setOnClickListener { CustomReferDialogClass(this).show() }

        //fetch the current version of application
        var pInfo: PackageInfo? = null
        try {
            // Reads this package's own info. If the lookup fails, pInfo stays null and the !!
            // below throws, so onCreate needs the package to be found.
            pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        version = pInfo!!.versionName

        getIntent()


        //Fetch the login user details
        loadNavHeader()


        // Runs only online. The paypal and URL requests store their values through PrefManager.
        // postVersion runs after version was set above, and its empty handler ignores the reply.
        if (gc!!.isNetworkAvailable(ctx)) {

            //post paypal_details
            postPaypal(OnCreateCallback1)

            // called the api for fetching the URLS
            postURLink(OnCreateCallback2)

            // an old version is asked to update
            postVersion { }

        }


        try {
            // Register for sip Status Receiver
            sipStatusReceiver = SipStatusReceiver()
            sipStatusReceiver.setMainActivityHandler(this)
            registerReceiver(sipStatusReceiver, IntentFilter("com.calrevel.mobiledialer.account.status"))

            networkChangeReceiver = NetworkChangeReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
            applicationContext.registerReceiver(networkChangeReceiver, intentFilter)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Already gone after a logout, which unregisters it.
        try {
            unregisterReceiver(sipStatusReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // While the user is still logged in, a restart broadcast limited to this package is sent
        // as the screen is destroyed.
        if (pref!!.isLoggedIn()) {
            val serviceIntent = Intent("com.calrevel.mobiledialer.service.RestartService")
            serviceIntent.setPackage(packageName)
            sendBroadcast(serviceIntent)
        }

        // Stores CALL_API as "yes" unless a store visit, the update dialog or a logout cleared
        // callApi first.
        if (callApi) {
            pref!!.setCALL_API("yes")
            println("Api call flag onDestroy:Done")
        }


    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        // Setting callApi true again re-arms the CALL_API write for the next pause or destroy.
        callApi = true
        println("Api call flag:" + pref!!.getCALL_API() + "")

        onForeground = true

        // On Lollipop and later the SIP service starts whether or not all permissions are held,
        // and a missing permission also starts the request flow. Below Lollipop only contact sync
        // is started here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (checkPermission()) {
                startSipService()
                startService(Intent(applicationContext, Contact_sync::class.java))
            } else {
                startSipService()
                requestPermission()
            }
        } else {
            startService(Intent(applicationContext, Contact_sync::class.java))
        }
    }

    override fun onPause() {
        super.onPause()
        // Writes CALL_API only when getIsCallEnded returns the string "true" and callApi is set.
        if (gc!!.getIsCallEnded(ctx) == "true")
            if (callApi) {
                pref!!.setCALL_API("yes")

                println("Api call flag onPause:Done")
            }
    }

    /**
     * grantResults is empty when the request is interrupted, so the size check ends such a result
     * with no effect. Indexes follow the requested array: index 0 is READ_CONTACTS and index 4 is
     * MODIFY_AUDIO_SETTINGS.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        println("Grant result" + grantResults.size)
        if (requestCode == PREMISSION_CONTACT_REQUEST_CODE && grantResults.size > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startService(Intent(applicationContext, Contact_sync::class.java))
            }

            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            }

            if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            }

            if (grantResults[3] == PackageManager.PERMISSION_GRANTED) {
            }

            // Only MODIFY_AUDIO_SETTINGS decides the rest. If it is granted, Marshmallow and later
            // open the overlay settings screen when overlays are not yet allowed. If it is denied,
            // the SIP service is stopped and the same settings dialog as requestPermission is
            // shown.
            val audioSettingsGranted = grantResults[4] == PackageManager.PERMISSION_GRANTED

            if (audioSettingsGranted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(this)) {
                        startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName)), CODE_DRAW_OVER_OTHER_APP_PERMISSION)
                    }
                }
            }
            if (!audioSettingsGranted) {
                if (isMyServiceRunning(SipService::class.java))
                    stopSipService()

                AlertDialog.Builder(this)
                        .setTitle("Permission Access")
                        .setMessage("You must have to allow all permission from setting of application?")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                try {
                                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    val uri = Uri.parse("package:" + applicationContext.packageName)
                                    intent.data = uri
                                    startActivity(intent)
                                } catch (e: ActivityNotFoundException) {
                                    val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                                    startActivity(intent)
                                }

                            }
                        })
                        .setNegativeButton(android.R.string.no, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                if (checkPermission()) {
                                    startSipService()
                                    val intent = Intent(applicationContext, Contact_sync::class.java)
                                    startService(intent)
                                } else
                                    requestPermission()
                            }
                        })
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .show()
                        .setCanceledOnTouchOutside(false)
            } else {
                Log.d(TAG, "Not Call.")
            }
        }
    }

    /*
        * Handler for the result of the draw-over-other-apps permission screen */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the overlay request is handled. While overlays are still refused, the dialog's yes
        // button reopens the same settings screen with the same code, so this handler runs again.
        // The dialog has no negative button and cannot be cancelled.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {

            if (!Settings.canDrawOverlays(this)) {

                AlertDialog.Builder(this)
                        .setTitle("Permission Access")
                        .setMessage("You must have to allow all permission from setting of application?")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (!Settings.canDrawOverlays(this@MainActivity)) {
                                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                Uri.parse("package:" + packageName))
                                        startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION)
                                    }
                                }
                            }
                        })
                        .setIconAttribute(android.R.attr.alertDialogIcon)
                        .show()
                        .setCanceledOnTouchOutside(false)
            }
        }
    }


    override fun onBackPressed() {

        // A SIP service start is requested on every back press, before the drawer or the back
        // stack is examined.
        startSipService()

        try {

            if (drawerLayout!!.isDrawerOpen(GravityCompat.START)) {
                drawerLayout!!.closeDrawer(GravityCompat.START)
            } else {

                // The first entry is the home screen; a drawer screen above it is popped.
                if (fragmentManager!!.backStackEntryCount > 1) fragmentManager!!.popBackStack() else {
                    // When homefragment is null, the two-press exit applies directly. Otherwise
                    // Home_tab.onBackPressed gets the first chance, and the exit logic runs only
                    // when it returns false.
                    if (homefragment == null) {

                        if (doubleBackToExitPressedOnce) {
                            // A second press within the window opens the launcher with a HOME
                            // intent. This leaves the activity in its task instead of finishing
                            // it.
                            val startMain = Intent(Intent.ACTION_MAIN)
                            startMain.addCategory(Intent.CATEGORY_HOME)
                            startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(startMain)
                        } else {
                            this.doubleBackToExitPressedOnce = true
                            Toast.makeText(this, "Please click again to exit", Toast.LENGTH_SHORT).show()
                            // Example: a press at 0 s shows the toast and sets the flag, and a
                            // press at 1.5 s goes home. A press at 2.5 s instead finds the flag
                            // cleared and shows the toast again.
                            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, (2 * 1000).toLong())
                        }
                    } else {

                        if (!homefragment!!.onBackPressed()) {
                            if (doubleBackToExitPressedOnce) {
                                val startMain = Intent(Intent.ACTION_MAIN)
                                startMain.addCategory(Intent.CATEGORY_HOME)
                                startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(startMain)
                            } else {
                                this.doubleBackToExitPressedOnce = true
                                Toast.makeText(this, "Please click again to exit", Toast.LENGTH_SHORT).show()


                                Handler().postDelayed({ doubleBackToExitPressedOnce = false }, (2 * 1000).toLong())
                            }
                        }

                    }
                }
            }
        } catch (e: Exception) {
            // Any exception on this path is logged and swallowed, so that press then has no
            // further effect.
            Log.d(TAG, "Backpress " + e.message)

        }

    }

    /**
     * Method  for handling events of the overflow menu items.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The add-contact item opens the system insert-contact screen. The logout item gathers the
        // id, username, device type, device id and token into the body that showLogoutDialog
        // passes on to postLogout.
        when (item.itemId) {

            R.id.iadd_contact -> {
                val intent = Intent(ContactsContract.Intents.Insert.ACTION)
                intent.type = ContactsContract.Contacts.CONTENT_TYPE

                startActivity(intent)
                return true
            }

            R.id.logout -> {
                val params = JSONObject()
                vDeviceID = signUpCredential.get("device_id")
                params.put(apiReqParams.ID, vId)
                params.put(apiReqParams.USERNAME, username)
                params.put(apiReqParams.MobileType, apiReqParams.ANDROID)
                params.put(apiReqParams.DEVICE_ID, vDeviceID)
                params.put(apiReqParams.TOKEN, vToken)

                showLogoutDialog(this, params)

                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    fun showLogoutDialog(ctx: Context, jParams: JSONObject) {
        // The dialog can be cancelled. Its positive button sends postLogout only when the network
        // is reported available, and otherwise shows a network toast. The negative button goes to
        // LogoutDialogCloseClosure with this dialog.
        val logoutDialog = AwesomeSuccessDialog(ctx)

        logoutDialog
                .setTitle("")
                .setMessage(R.string.logoutmessage)
                .setColoredCircle(R.color.toolbar_blue)
                .setDialogIconAndColor(R.drawable.userdefault, R.color.white)
                .setCancelable(true)
                .setPositiveButtonText(ctx.getString(R.string.logout))
                .setPositiveButtonbackgroundColor(R.color.toolbar_blue)
                .setPositiveButtonTextColor(R.color.white)
                .setNegativeButtonText(ctx.getString(R.string.cancel))
                .setNegativeButtonbackgroundColor(R.color.toolbar_blue)
                .setNegativeButtonTextColor(R.color.white)
                .setPositiveButtonClick(object : Closure {
                    override fun exec() {

                        GlobalClass()
                        val instance = GlobalClass.getInstance()
                        if (instance!!.isNetworkAvailable(ctx)) {
                            postLogout(jParams, ctx, LogoutExecCallback)
                        } else {
                            Toast.makeText(ctx, R.string.network_not_available, Toast.LENGTH_SHORT).show()
                        }
                    }

                })
                .setNegativeButtonClick(LogoutDialogCloseClosure(logoutDialog))
                .show()

    }

    /**
     * Method for fetching balance details
     */
    fun postBalance(completionHandler: (JSONObject?) -> Unit) {
        // Posts the id and token to account/balance. On "200" the display balance goes into the
        // header and the currency into PrefManager, and setBalanceAPICall gets "no". The error
        // path also sets "no" before anything else.
        val params = JSONObject()
        params.put(apiReqParams.ID, vId)
        params.put(apiReqParams.TOKEN, vToken)
        println("Balance Fetching:: URL: ${URLCollection.obj.BASE_URL}account/balance")

        //call API Request for Balance
        val req = object : JsonObjectRequest(
                Request.Method.POST,
                URLCollection.obj.BASE_URL + "account/balance",
                params,
                Response.Listener { response ->
                    Log.d(TAG, "/post Balance request OK! Response: $response")
                    try {
                        if (response.getString(apiReqParams.RESPONSECODE) == "200") {
                            println("Balance Fetching:: Response $response")
                            bIdval = response.getString(apiReqParams.ID)
                            bBalanceval = response.getString(apiReqParams.DISPLAY_BALANCE)
                            val currency = response.getString(apiReqParams.CURRENCY_CODE)
                            // The header string and the balance are joined by one space. For
                            // example, a header text H and display_balance 5.00 give "H 5.00".
                            txtUBalance!!.text = resources.getString(R.string.balance_header) + " " + bBalanceval
                            pref!!.setCurrency(currency)
                            gc!!.setBalanceAPICall(ctx, "no")
                        }
                    } catch (e: JSONException) {
                        Log.d(TAG, "Balance JsonError " + e.message)
                    }

                    completionHandler(response)
                },
                Response.ErrorListener { error ->
                    VolleyLog.e(TAG, "/post Balance request fail! Error: " + error.message)
                    gc!!.setBalanceAPICall(ctx, "no")
                    val networkResponse = error.networkResponse
                    println("Balance Fetching:: Response Err : $networkResponse")
                    // A 401 passes the extracted message to showAlertDialog, whose OK button logs
                    // the user out locally. Other codes only display the message when one was
                    // extracted.
                    if (networkResponse != null && networkResponse.data != null) {
                        if (networkResponse.statusCode == 401) {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "error")
                            showAlertDialog(error_msg, ctx)
                        } else {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "error")
                            if (error_msg != null)
                                gc!!.displayMessage(ctx, error_msg)    //print error message
                        }

                    }

                    completionHandler(null)
                }) {

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return headers
            }
        }


        // No retry policy is set on this request, so Volley's default policy applies.
        CrashApplicationClass.getInstance()?.addToRequestQueue(req, TAG)
    }

    // METHOD TO POST REFER CODE
    fun postReferCode(referCode: String, completionHandler: (JSONObject?) -> Unit) {
        // Posts to BASE_URL with no path, and the action field add_referralcode names the
        // operation. On "200" the response code itself is shown in a Boast toast. The error path
        // also sets the balance-call value to "no".
        val params = JSONObject()
        params.put(apiReqParams.ID, vId)
        params.put(apiReqParams.TOKEN, vToken)
        params.put(apiReqParams.REFFERAL_CODE, referCode)
        params.put(apiReqParams.ACTION, "add_referralcode")

        val req = object : JsonObjectRequest(
                Request.Method.POST,
                URLCollection.obj.BASE_URL,
                params,
                Response.Listener { response ->
                    Log.d(TAG, "/post RefferCode request OK! Response: $response")
                    try {
                        val status = response.getString(apiReqParams.RESPONSECODE)
                        if (status.equals("200")) {
                            Boast.makeText(ctx, status, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        Log.d(TAG, "RefferCode JsonError " + e.message)
                    }

                    completionHandler(response)
                },
                Response.ErrorListener { error ->
                    VolleyLog.e(TAG, "/post RefferCode request fail! Error: " + error.message)
                    gc!!.setBalanceAPICall(ctx, "no")
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        if (networkResponse.statusCode == 401) {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "error")
                            showAlertDialog(error_msg, ctx)
                        } else {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "error")
                            if (error_msg != null)
                                gc!!.displayMessage(ctx, error_msg)    //print error message
                        }

                    }

                    completionHandler(null)
                }) {

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return headers
            }
        }


        CrashApplicationClass.getInstance()?.addToRequestQueue(req, TAG)
    }


    /**
     * Method for fetching paypal details
     */
    fun postPaypal(completionHandler: (JSONObject?) -> Unit) {
        // Fetches the payment settings from bgclass with action paypal. On "200" the success
        // object's fields go to fields and PrefManager. The recharge array is stored both as JSON
        // text and as TopupModel entries, and then a paypal_status broadcast is sent.
        val APITAG = "post Paypal"
        val params = JSONObject()
        params.put(apiReqParams.ID, vId)
        params.put(apiReqParams.TOKEN, vToken)
        params.put(apiReqParams.ACTION, "paypal")

        //call API Request for Paypal
        val req = object : JsonObjectRequest(
                Request.Method.POST,
                URLCollection.obj.BASE_URL + "bgclass",
                params,
                Response.Listener { response ->
                    Log.d(TAG, "/$APITAG request OK !")
                    try {
                        if (response.getString(apiReqParams.RESPONSECODE) == "200") {
                            val jrsp = JSONObject(response.toString())
                            val success = jrsp.getJSONObject(apiReqParams.SUCCESS)
                            paypal_clientid = success.getString(apiReqParams.PAYPAL_CLIENTID)
                            paypal_secret_key = success.getString(apiReqParams.PAYPAL_SECRET_KEY)
                            paypal_status = success.getString(apiReqParams.PAYPAL_STATUS)
                            paypal_tax = success.getString(apiReqParams.PAYPAL_TAX)
                            base_currency = success.getString(apiReqParams.PAYPAL_BASE_CURRENCY)


                            var recharge_amounts = success.getJSONArray(apiReqParams.PAYPAL_RECHARGE_AMOUNTS)
                            gc!!.setRechargeAmount(ctx, recharge_amounts.toString())
                            gc!!.getRechargeAmount(ctx)

                            //set values in pref to be used
                            pref!!.setKeyBaseCurrency(base_currency!!)
                            pref!!.setKeyPaypalTax(paypal_tax!!)
                            pref!!.setKeyPaypalStatus(paypal_status!!)
                            pref!!.setKeyPaypalClientid(paypal_clientid!!)

                            // Every array element must be an object with display_amount. A missing
                            // key throws, which ends the loop and skips setTopupList and the
                            // broadcast.
                            if (recharge_amounts.length() > 0) {

                                for (i in 0 until recharge_amounts.length()) {
                                    val _temp_recharge = recharge_amounts.getJSONObject(i)
                                    val _temp_obj = TopupModel()
                                    _temp_obj.set_amount(_temp_recharge.getString("display_amount"))
                                    topupRecord.add(_temp_obj)
                                    println("PaypalScreenList::$topupRecord")
                                }


                                gc!!.setTopupList(this@MainActivity.ctx,topupRecord)
                            }



                            Log.d(TAG, " RechargeAmount " + gc!!.getRechargeAmount(ctx))
                            println("Recharge Amount::: " + gc!!.getRechargeAmount(ctx))

                            // The broadcast carries only an action, with no package. It is sent
                            // after the preferences are written, so a receiver that reads them
                            // sees the new values.
                            val intent = Intent()
                            intent.action = "com.calrevel.mobiledialer.paypal_status"
                            this@MainActivity.ctx.sendBroadcast(intent)
                        }
                    } catch (e: JSONException) {
                        Log.d(TAG, "Paypal JsonError " + e.message)
                    }

                    completionHandler(response)
                },
                Response.ErrorListener { error ->
                    VolleyLog.e(TAG, "/$APITAG request fail ! Error: " + error.message)
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        if (networkResponse.statusCode == 401) {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "error")
                            showAlertDialog(error_msg!!, ctx)

                        } else {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "error")
                            if (error_msg != null)
                                gc!!.displayMessage(ctx, error_msg)    //print error message
                        }

                    }

                    completionHandler(null)
                }) {

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)

                return headers
            }
        }


        req.retryPolicy = DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        CrashApplicationClass.getInstance()?.addToRequestQueue(req, TAG)
    }


    /**
     * Method for logout handling
     */
    fun postLogout(params: JSONObject, ctx: Context, completionHandler: (JSONObject?) -> Unit) {
        // On "200" the logout is completed locally. The message is shown, both receivers are
        // unregistered, has_been_quit is set, disconnect(true) runs, CALL_API becomes "no" and
        // callApi is cleared. The handler call sits inside the try, so a JSONException skips it.
        val req = object : JsonObjectRequest(
                Request.Method.POST,
                URLCollection.obj.BASE_URL + "login/logout",
                params,
                Response.Listener { response ->
                    Log.d(TAG, "/post Logout request OK! Response: $response")
                    try {
                        val param = APIReqParam()
                        // success is read before the code check. A reply without that field
                        // therefore fails even when its code is "200".
                        val successMsg = response.getString(param.SUCCESS)
                        if (response.getString(param.RESPONSECODE).equals("200")) {

                            Boast.makeText(ctx, successMsg, Toast.LENGTH_LONG).show()

                            prefProviderWrapper = PreferencesProviderWrapper(ctx)
                            pref = PrefManager(ctx)

                            pref!!.setLoggedIn(false)
                            // With remember-me off, the stored remember-me entry is rewritten as
                            // false with two empty strings.
                            if (!pref!!.getRememberme()) {
                                pref!!.setRememberme(false, "",
                                        "")
                            }

                            try {
                                ctx.unregisterReceiver(sipStatusReceiver)
                                applicationContext.unregisterReceiver(networkChangeReceiver)
                            } catch (e: Exception) {
                                Log.d(TAG, " : " + e.message)
                            }
                            prefProviderWrapper!!.setPreferenceBooleanValue("has_been_quit", true)
                            // disconnect finishes ctx. The two lines after it still run, on an
                            // activity that is finishing.
                            disconnect(true, ctx)
                            pref!!.setCALL_API("no")
                            callApi = false
                        }
                        completionHandler(response)
                    } catch (e: JSONException) {
                        Log.d(TAG, "Logout JsonError " + e.message)
                    }

                },
                Response.ErrorListener { error ->
                    VolleyLog.e(TAG, "/post logout request fail! Error: " + error.message)
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        // The error path reads the GlobalClass singleton rather than the gc field,
                        // and it treats every status code the same way.
                        val instance: GlobalClass = GlobalClass.getInstance()
                        val body = String(networkResponse.data, Charsets.UTF_8)
                        val error_msg = instance.trimMessage(body, "error")
                        if (error_msg != null)
                            instance.displayMessage(ctx, error_msg)    //print error message
                    }

                    completionHandler(null)

                }) {

            /**
             * Passing some request headers
             * */
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return headers
            }
        }


        req.retryPolicy = DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        CrashApplicationClass.getInstance()?.addToRequestQueue(req, TAG)
    }


    /**
     * Method for fetching URLS
     */
    fun postURLink(completionHandler: (JSONObject?) -> Unit) {
        // Posts action urls to bgclass. On "200" only the contact-us value is stored through
        // PrefManager; the about-us value is just printed.
        val APITAG = "post Paypal URL"
        val params = JSONObject()
        params.put(apiReqParams.ID, vId)
        params.put(apiReqParams.ACTION, "urls")
        params.put(apiReqParams.TOKEN, vToken)
        //call API Request for URLs
        val req = object : JsonObjectRequest(
                Request.Method.POST,
                URLCollection.obj.BASE_URL + "bgclass",
                params,
                Response.Listener { response ->
                    Log.d(TAG, "/$APITAG request OK ! Response: $response")
                    try {
                        if (response.getString(apiReqParams.RESPONSECODE) == "200") {
                            val jrsp = JSONObject(response.toString())
                            val success = jrsp.getJSONObject(apiReqParams.SUCCESS)
                            contactus = success.getString(apiReqParams.PAYPAL_CONTACT_US)
                            println("About us url :" + success.getString(apiReqParams.PAYPAL_ABOUT_US))
                            pref!!.setKey_ContactUs(contactus!!)
                        }
                    } catch (e: JSONException) {
                        Log.d(TAG, "Paypal URL JsonError " + e.message)
                    }

                    completionHandler(response)
                },
                Response.ErrorListener { error ->
                    VolleyLog.e(TAG, "/$APITAG request fail ! Error: " + error.message)
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        if (networkResponse.statusCode == 401) {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "error")
                            showAlertDialog(error_msg!!, ctx)

                        } else {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "error")
                            if (error_msg != null)
                                gc!!.displayMessage(ctx, error_msg)    //print error message
                        }

                    }

                    completionHandler(null)
                }) {

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)

                return headers
            }
        }


        req.retryPolicy = DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        CrashApplicationClass.getInstance()?.addToRequestQueue(req, TAG)
    }


    /*
     *This method used for version check
     * */
    @Throws(JSONException::class)
    fun postVersion(completionHandler: (JSONObject?) -> Unit) {
        // Sends MobileType "1" and the versionName. The update prompt comes from the error path: a
        // 400 reply whose status field reads "false" shows a dialog with the server's error text.
        val APITAG = "post Version"
        val params = JSONObject()
        params.put(apiReqParams.MobileType, "1")
        // The versionName read in onCreate is sent, so this must run after it is read.
        params.put(apiReqParams.Version, version)
        println("Version Fetching:: params $params URL: ${URLCollection.obj.BASE_URL}login/check_version")

        //call API Request for Version

        val req = object : JsonObjectRequest(
                Request.Method.POST,
                URLCollection.obj.BASE_URL + "login/check_version",
                params,
                Response.Listener { response ->
                    Log.d(TAG, "/$APITAG request OK! Response: $response")
                    try {
                        val status = response.getString(apiReqParams.RESPONSECODE)
                        println("Version Fetching:: Response $response")
                        if (status.equals("400")) {


                        }

                    } catch (e: JSONException) {
                        Log.d(TAG, "Version JsonError " + e.message)
                    }
                    completionHandler(response)
                },
                Response.ErrorListener { error ->
                    VolleyLog.e(TAG, "/$APITAG request fail! Error: " + error.message)
                    val networkResponse = error.networkResponse
                    println("Version Fetching:: Response Err : $networkResponse")
                    if (networkResponse != null && networkResponse.data != null) {
                        if (networkResponse.statusCode == 401) {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "error")
                            showAlertDialog(error_msg!!, ctx)
                        } else if (networkResponse.statusCode == 400) {
                            var body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "status")
                            println("Version Fetching Response status:$error_msg")

                            // Kotlin's equals on a nullable String compares content and is false
                            // for null, so a body without a status field shows no dialog.
                            if (error_msg.equals("false")) {
                                body = String(networkResponse.data, Charsets.UTF_8)
                                val error_msg = gc!!.trimMessage(body, "error")
                                println("Version Fetching Response msg:$error_msg")
                                val builder1 = AlertDialog.Builder(this@MainActivity)
                                builder1.setTitle(resources.getString(R.string.app_name))
                                builder1.setMessage(error_msg)

                                // Both buttons dismiss the dialog, write CALL_API as "no" and
                                // clear callApi. "Update now" also opens the store, trying the
                                // market URI first and the web page as the fallback.
                                builder1.setPositiveButton(
                                        "Update now",
                                        DialogInterface.OnClickListener { dialog, id ->
                                            dialog.dismiss()
                                            pref!!.setCALL_API("no")
                                            callApi = false
                                            try {
                                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.calrevel.mobiledialer")))
                                            } catch (e: ActivityNotFoundException) {
                                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.calrevel.mobiledialer")))
                                            }
                                        })

                                builder1.setNegativeButton(
                                        "Later",
                                        DialogInterface.OnClickListener { dialog, id ->
                                            dialog.dismiss()
                                            pref!!.setCALL_API("no")
                                            callApi = false
                                        })
                                builder1.show()
                            }

                        } else {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "error")
                            if (error_msg != null)
                                gc!!.displayMessage(ctx, error_msg)    //print error message
                        }

                    }

                    completionHandler(null)
                }) {

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return headers
            }
        }


        CrashApplicationClass.getInstance()?.addToRequestQueue(req, TAG)
    }

    /**
     * Method for recharge amount fetching
     */

    @Throws(JSONException::class)
    fun post_recharge(completionHandler: (JSONObject?) -> Unit) {

        // topupRecord is replaced before the request is sent, so the list stays empty until a
        // "200" reply refills it.
        topupRecord = ArrayList()
        val params = JSONObject()
        params.put(apiReqParams.ID, vId)
        params.put(apiReqParams.TOKEN, vToken)
        params.put(apiReqParams.ACTION, "paypal")

        println("PaypalScreenRequest :: URL:${URLCollection.obj.BASE_URL}bgclass")
        //call API Request for Recharge
        val req = object : JsonObjectRequest(
                Request.Method.POST,
                URLCollection.obj.BASE_URL + "bgclass",
                params,
                Response.Listener { response ->
                    Log.d(TAG, "/post Recharge request OK !")
                    try {
                        if (response.getString(apiReqParams.RESPONSECODE) == "200") {
                            val jrsp = JSONObject(response.toString())
                            // Every top-level value in the reply that is a JSON object becomes one
                            // TopupModel with its plan_type, or an empty string when plan_type is
                            // absent. Non-object values, such as the response code, are skipped.
                            // For example, a reply holding the code plus objects a and b gives two
                            // entries.
                            val keys = jrsp.keys()
                            for (i in keys) {
                                if (jrsp.get(i) is JSONObject) {
                                    val popup = JSONObject(jrsp.get(i).toString())
                                    //Declare model class
                                    val _temp_obj = TopupModel()
                                    _temp_obj.set_amount(popup.optString("plan_type"))
                                    topupRecord.add(_temp_obj)
                                    println("PaypalScreenList::" + topupRecord)
                                }
                            }

                            gc!!.setTopupList(ctx,topupRecord)


                        }

                    } catch (e: JSONException) {
                        Log.d(TAG, "Recharge JsonError " + e.message)
                    }

                    completionHandler(response)

                },
                Response.ErrorListener { error ->
                    VolleyLog.e(TAG, "/post Recharge request fail ! Error: " + error.message)
                    val networkResponse = error.networkResponse
                    println("PaypalScreenRequest :: Response err$networkResponse")
                    if (networkResponse != null && networkResponse.data != null) {
                        if (networkResponse.statusCode == 401) {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "error")
                            showAlertDialog(error_msg, ctx)

                            // On failure the stored top-up list is set to null and the error text
                            // is saved with setKey_TopupError. For codes other than 401 this
                            // happens only when a message was extracted.
                            gc!!.setTopupList(ctx,null)
                            pref!!.setKey_TopupError(error_msg)

                        } else {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "error")
                            if (error_msg != null) {
                                gc!!.displayMessage(ctx, error_msg)   //print error message
                                gc!!.setTopupList(ctx,null)
                                pref!!.setKey_TopupError(error_msg)
                            }
                        }

                    }

                    completionHandler(null)
                }) {

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return headers
            }
        }


        req.retryPolicy = DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        CrashApplicationClass.getInstance()?.addToRequestQueue(req, TAG)
    }

    @Throws(JSONException::class)
    fun post_strip_card(completionHandler: (JSONObject?) -> Unit) {

        // Posts action topup to plans with the id and token. The handler receives the raw reply,
        // or null on error.
        val params = JSONObject()
        params.put(apiReqParams.ID, vId)
        params.put(apiReqParams.TOKEN, vToken)
        params.put(apiReqParams.ACTION, "topup")
        //call API Request for topup plans
        val req = object : JsonObjectRequest(
                Request.Method.POST,
                URLCollection.obj.BASE_URL + "plans",
                params,
                Response.Listener { response ->
                    try {
                        if (response.getString(apiReqParams.RESPONSECODE) == "200") {

                            val jrsp = JSONObject(response.toString())
                            val keys = jrsp.keys()
                            for (i in keys) {
                                if (jrsp.get(i) is JSONObject) {
                                    val popup = JSONObject(jrsp.get(i).toString())
                                }
                            }

                        }
                    } catch (e: JSONException) {
                        Log.d(TAG, "Paypal JsonError " + e.message)
                    }

                    completionHandler(response)

                },
                Response.ErrorListener { error ->
                    VolleyLog.e(TAG, "/post Paypal request fail ! Error: " + error.message)
                    val networkResponse = error.networkResponse
                    if (networkResponse != null && networkResponse.data != null) {
                        if (networkResponse.statusCode == 401) {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "error")
                            showAlertDialog(error_msg, ctx)

                        } else {
                            val body = String(networkResponse.data, Charsets.UTF_8)
                            val error_msg = gc!!.trimMessage(body, "error")
                            if (error_msg != null)
                                gc!!.displayMessage(ctx, error_msg)   //print error message
                        }

                    }

                    completionHandler(null)
                }) {

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", URLCollection.obj.CONTENT_TYPE)
                headers.put("x-auth-token", URLCollection.obj.XAUTH_TOKEN)
                return headers
            }
        }


        req.retryPolicy = DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        CrashApplicationClass.getInstance()?.addToRequestQueue(req, TAG)
    }

    /**
     * An inner class, so its OK handler can call the outer postReferCode with the outer id and
     * token. The dialog stays open after OK; only Cancel dismisses it here.
     */
    inner class CustomReferDialogClass(c: Context) : Dialog(c), View.OnClickListener {

        var c: Context
        var edt_referral_code: EditText? = null
        var d: Dialog? = null
        var btn_ok: Button? = null
        var btn_cancel: Button? = null
        internal var position: Int = 0


        init {
            this.c = c
        }

        /**
         * The views exist only after setContentView, so the fields stay null until this onCreate
         * runs when the dialog is first shown.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_dialog_for_refer_code)
            edt_referral_code = findViewById<EditText>(R.id.referCode)
            btn_ok = findViewById<Button>(R.id.btnReferCodeOk)
            btn_cancel = findViewById<Button>(R.id.btnReferCodeCancel)
            btn_ok!!.setOnClickListener(this)
            btn_cancel!!.setOnClickListener(this)

        }

        override fun onClick(v: View) {
            when (v.id) {
                R.id.btnReferCodeOk -> {
                    // The code is sent exactly as typed, without trimming and without a check for
                    // empty text.
                    val refer_code = edt_referral_code!!.text.toString()

                    postReferCode(refer_code, CustomReferDialogOnClickCallback)


                }

                R.id.btnReferCodeCancel -> dismiss()
                else -> {
                }
            }
        }
    }

    /**
     * The text becomes the dialog's title. The only button logs the user out locally: logged-in is
     * set false, has_been_quit is set, and disconnect(true) starts Login and finishes ctx.
     */
    fun showAlertDialog(title: String, ctx: Context) {
        val alertDialog = AlertDialog.Builder(ctx).create()

        // Setting Dialog Title
        alertDialog.setTitle(title)

        // Setting OK Button
        alertDialog.setButton("OK", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, which: Int) {
                prefProviderWrapper = PreferencesProviderWrapper(ctx)
                pref = PrefManager(ctx)


                pref!!.setLoggedIn(false)


                prefProviderWrapper!!.setPreferenceBooleanValue("has_been_quit", true)

                disconnect(true, ctx)


            }
        })
        // Showing Alert Message
        alertDialog.show()
    }
}
