/*
 * Builds a calling-card dial string from a typed phone number and stored preferences, then places
 * the call with an ACTION_CALL intent. onCreate wires the views and keeps the dial button disabled
 * until CALL_PHONE is granted. It also sends the user to CallingCard when no card name is stored.
 * onResume fills the fields from intent extras, and a touch on the number field's right icon opens
 * ContactList. The focus flag on the GlobalClass instance is shared state: onTouch sets it before
 * leaving this screen, and onCreate and onResume clear it.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.callingcard

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Html
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.db.DatabaseHelper
import com.calrevel.mobiledialer.ui.view.java.callingcard.ContactList
import com.calrevel.mobiledialer.ui.view.java.model.Boast
import com.calrevel.mobiledialer.utils.PreferencesWrapper

/**
 * Serves as its own click listener for the dial button and its own touch listener for the number
 * field, so both callbacks are the methods below.
 */
class MakeCall : AppCompatActivity(), View.OnClickListener,
    View.OnTouchListener {

    /**
     * The simple class name, sent as the "From" extra when onTouch opens ContactList.
     */
    val TAG = MakeCall::class.java.simpleName
    private var act: MakeCall? = null
    private var cursor: Cursor? = null
    private var gc: GlobalClass? = null
    private var dbhelp: DatabaseHelper? = null
    private var btnMCDial: Button? = null
    private var etMCPhoneNumber: EditText? = null
    private var etMCPhoneName: EditText? = null
    /**
     * onClick reads the dial settings through this wrapper; onCreate builds a second wrapper over
     * the same activity in prefWrapper to read the card name.
     */
    private var prefW: PreferencesWrapper? = null
    private var prefWrapper: PreferencesWrapper? = null
    private var number: String? = null
    private var name: String? = null
    private var myBooks: ArrayList<HashMap<String, Any>>? = null
    private var mToolbarText: TextView? = null
    private var mToolbar: Toolbar? = null

    /**
     * Request code used for the CallingCard redirect in onCreate. Inside the class it shadows the
     * companion value of the same name; both equal 3.
     */
    val MAKE_CALL_REDIRECT = 3
    val MAKE_CALL_CHOOSE_CONTACT = 5
    /**
     * Matched in onRequestPermissionsResult to pick out the CALL_PHONE request made by
     * requestPermission.
     */
    private val MAKE_CALL_PERMISSION_REQUEST_CODE = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_call)
        // Kept as the Context for helpers and intents, and later passed as the number field's
        // touch listener.
        act = this
        gc = GlobalClass.getInstance()
        dbhelp = DatabaseHelper(act)
        etMCPhoneNumber = findViewById(R.id.etMCPhoneNumber) as EditText
        etMCPhoneName = findViewById(R.id.etMCPhoneName) as EditText
        btnMCDial = findViewById(R.id.btnMCDial) as Button
        prefW = PreferencesWrapper(act)
        // Setting ArrayList
        myBooks = ArrayList()
        mToolbar = findViewById(R.id.toolbar) as Toolbar
        mToolbarText = findViewById(R.id.toolbar_text) as TextView
        mToolbarText!!.setText(R.string.make_call_label)
        setSupportActionBar(mToolbar)
        mToolbar!!.setNavigationIcon(resources.getDrawable(R.drawable.backarrow))
        mToolbar!!.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The keypad is hidden through the GlobalClass instance before the back navigation
                // runs.
                gc!!.hideKeypad(act)
                onBackPressed()
            }
        })
        // The dial button starts disabled with no click listener until CALL_PHONE is granted,
        // either here, in onRequestPermissionsResult, from the dialog's negative button, or on
        // return to this screen (onResume).
        if (checkPermission()) {
            btnMCDial!!.isEnabled = true
            btnMCDial!!.setOnClickListener(this)
        } else {
            Toast.makeText(this, "Permission Phone Call denied", Toast.LENGTH_SHORT)
                .show()
            btnMCDial!!.isEnabled = false
            requestPermission()
        }
        etMCPhoneName!!.visibility = View.GONE
        // Both branches focus the number field, put the cursor after its last character and clear
        // the shared focus flag.
        if (gc!!.isFocusable()) {
            etMCPhoneNumber!!.requestFocus()
            etMCPhoneNumber!!.setSelection(etMCPhoneNumber!!.getText().length)
            gc!!.setIsFocusable(false)
        } else {
            etMCPhoneNumber!!.requestFocus()
            etMCPhoneNumber!!.setSelection(etMCPhoneNumber!!.getText().length)
            gc!!.setIsFocusable(false)
        }
        prefWrapper = PreferencesWrapper(act)
        val calling_card_name = prefWrapper!!.getPreferenceStringValue("calling_card_name")
        // A null or empty stored card name opens CallingCard and finishes this screen; the null
        // case also sends an empty "number" extra. Exceptions in this block are printed and
        // onCreate continues.
        try {
            if (calling_card_name == null) {
                val callingCardActivity = Intent(act, CallingCard::class.java)
                callingCardActivity.putExtra("number", "")
                act!!.startActivityForResult(callingCardActivity, MAKE_CALL_REDIRECT)
                finish()
                if ((calling_card_name as String?)!!.length == 0) {
                    val intentMakeCall = Intent(act, CallingCard::class.java)
                    act!!.startActivityForResult(intentMakeCall, MAKE_CALL_REDIRECT)
                    finish()
                }
            } else if (calling_card_name == "") {
                val callingCardActivity = Intent(act, CallingCard::class.java)
                act!!.startActivityForResult(callingCardActivity, MAKE_CALL_REDIRECT)
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Registered last, so touches on the number field go to onTouch below.
        etMCPhoneNumber!!.setOnTouchListener(act)
    }


    /**
     * Checks against the application context; true only when CALL_PHONE is currently granted.
     */
    private fun checkPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.CALL_PHONE
        )
        return result == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Shows an explanation dialog when Android reports that a rationale should be shown for
     * CALL_PHONE. Otherwise it asks for the permission directly, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private fun requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.CALL_PHONE
            )
        ) {
            // The dialog cannot be dismissed with back or by an outside touch, so the user must
            // pick one of its two buttons.
            val alertDialogBuilder = AlertDialog.Builder(this)
                .setTitle("Permission Access")
                .setMessage("You must have to allow all permission from setting of application?")
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes) { di, i ->
                    try {
                        // Opens this app's details page in system settings, where the permission
                        // can be switched on by hand; onResume re-checks it on return.
                        val intentPermission = Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        )
                        intentPermission.data = Uri.parse(
                            "package:" + this@MakeCall
                                .applicationContext.packageName
                        )
                        startActivity(intentPermission)
                    } catch (e: ActivityNotFoundException) {
                        // Used when no activity handles the app-details screen; it opens the
                        // general list of installed apps instead.
                        val intentPermission = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                        startActivity(intentPermission)
                    }
                }
                .setNegativeButton(android.R.string.no) { arg0, arg1 ->
                    if (checkPermission()) {
                        btnMCDial!!.isEnabled = true
                        btnMCDial!!.setOnClickListener(this@MakeCall)
                    } else {
                        ActivityCompat.requestPermissions(
                            this@MakeCall,
                            arrayOf(Manifest.permission.CALL_PHONE),
                            MAKE_CALL_PERMISSION_REQUEST_CODE
                        )
                    }
                }
                .setIconAttribute(android.R.attr.alertDialogIcon)
            alertDialogBuilder.show()
                .setCanceledOnTouchOutside(false)
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CALL_PHONE),
                MAKE_CALL_PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * Handles only the dial button. strDialPhoneNumber stays empty unless a calling-card access
     * number is stored and the PIN option is "1" or "2"; an empty result shows a "Problem dialing
     * number" message instead of calling.
     */
    override fun onClick(v: View) {
        var strDialPhoneNumber = ""
        when (v.getId()) {
            R.id.btnMCDial -> {
                // Below Lollipop the number is built first and the permission is checked just
                // before calling. From Lollipop on, the whole branch needs the permission up
                // front.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    var makeCallPhoneNumber = etMCPhoneNumber!!.getText().toString()
                    // Trims spaces and every character up to ' ', such as tabs and newlines, from
                    // both ends.
                    makeCallPhoneNumber = makeCallPhoneNumber.trim { it <= ' ' }
                    System.out.println("Dial Clicked::Dial Clicked::3")
                    if (makeCallPhoneNumber.length == 0) {
                        // An empty number shows the field error text in white through an HTML font
                        // tag and dials nothing.
                        etMCPhoneNumber!!.error = Html.fromHtml("<font color='white'>" + getResources()
                            .getString(R.string.err_phone) + "</font>")
                    } else {
                        // hide the keyboard if a view has focus
                        val view = this.currentFocus
                        // currentFocus is null when no view has focus, and then there is no window
                        // token to hide the keyboard from.
                        if (view != null) {
                            val inputManager = getSystemService(
                                Context.INPUT_METHOD_SERVICE
                            ) as InputMethodManager
                            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
                        }
                        val access_number = prefW!!.getPreferenceStringValue("calling_card_access_number")
                        // With no access number there is nothing to build, so strDialPhoneNumber
                        // stays empty and the error message follows.
                        if (access_number != null && access_number!!.length != 0) {
                            val calling_card_prefix = prefW!!.getPreferenceStringValue("calling_card_prefix")
                            val calling_card_pause_before_pin = prefW!!.getPreferenceStringValue("calling_card_pause_before_pin")
                            val calling_card_pause_before_number = prefW!!.getPreferenceStringValue("calling_card_pause_before_number")
                            val calling_card_pin_option = prefW!!.getPreferenceStringValue("calling_card_pin_option")
                            val calling_card_pin_number = prefW!!.getPreferenceStringValue("calling_card_pin_number")
                            // Each pause count must be an integer string, since it feeds the comma
                            // loop. The range 0..(N-1) runs N times, so "2" gives ",," and "0" gives
                            // none. Each comma is a pause in the dial string.
                            val pause_number = Integer.parseInt(calling_card_pause_before_number) - 1
                            var strCommaCl = ""
                            for (i_count in 0..pause_number) {
                                strCommaCl = "$strCommaCl,"
                            }
                            // Option "1" dials access number, PIN pause, PIN, number pause,
                            // prefix, then number. Example: access "100", pause_before_pin "2",
                            // PIN "99", pause_before_number "1", prefix "0" and number "555" give
                            // "100,,99,0555".
                            if (calling_card_pin_option == "1") {
                                val CommaCount = Integer.parseInt(calling_card_pause_before_pin) - 1
                                var strComma = ""
                                for (i_count in 0..CommaCount) {
                                    strComma = "$strComma,"
                                }
                                strDialPhoneNumber = access_number + strComma + calling_card_pin_number + strCommaCl + calling_card_prefix + makeCallPhoneNumber
                            } else if (calling_card_pin_option == "2") {
                                // Option "2" leaves out the PIN and its pause. The same example
                                // gives "100,0555". pause_before_number is parsed before the
                                // option is tested, so it must be an integer for either option.
                                strDialPhoneNumber = access_number + strCommaCl + calling_card_prefix + makeCallPhoneNumber
                            }
                        }

                        println("Diale number: $strDialPhoneNumber")
                        if (strDialPhoneNumber != "" && strDialPhoneNumber.length != 0) {
                            try {
                                // The permission is checked again here because this branch is
                                // entered without it; a missing grant shows a message instead of
                                // calling.
                                if (checkPermission()) {
                                    val callIntent = Intent(Intent.ACTION_CALL)
                                    callIntent.data = Uri.parse("tel:" + strDialPhoneNumber)
                                    startActivity(callIntent)
                                } else {
                                    Toast.makeText(
                                        this,
                                        "Permission Call Phone denied",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            } catch (e: Exception) {
                            }

                        } else {
                            Boast.makeText(act, "Problem dialing number", Toast.LENGTH_LONG).show()
                        }
                    }
                } else if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.CALL_PHONE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // Reached from Lollipop on only when CALL_PHONE is granted; otherwise the
                    // click does nothing besides the final log line.
                    var makeCallPhoneNumber = etMCPhoneNumber!!.getText().toString()
                    makeCallPhoneNumber = makeCallPhoneNumber.trim { it <= ' ' }
                    System.out.println("Dial Clicked::Dial Clicked::3")
                    if (makeCallPhoneNumber.length == 0) {
                        etMCPhoneNumber!!.error = Html.fromHtml("<font color='white'>" + getResources()
                            .getString(R.string.err_phone) + "</font>")
                    } else {
                        // hide the keyboard if a view has focus
                        val view = this.currentFocus
                        if (view != null) {
                            val inputManager = getSystemService(
                                Context.INPUT_METHOD_SERVICE
                            ) as InputMethodManager
                            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
                        }
                        val access_number = prefW!!.getPreferenceStringValue("calling_card_access_number")
                        if (access_number != null && access_number!!.length != 0) {
                            val calling_card_prefix = prefW!!.getPreferenceStringValue("calling_card_prefix")
                            val calling_card_pause_before_pin = prefW!!.getPreferenceStringValue("calling_card_pause_before_pin")
                            val calling_card_pause_before_number = prefW!!.getPreferenceStringValue("calling_card_pause_before_number")
                            val calling_card_pin_option = prefW!!.getPreferenceStringValue("calling_card_pin_option")
                            val calling_card_pin_number = prefW!!.getPreferenceStringValue("calling_card_pin_number")
                            // Same dial-string rules as the pre-Lollipop branch: each pause count
                            // must be an integer string and gives N commas.
                            val pause_number = Integer.parseInt(calling_card_pause_before_number) - 1
                            var strCommaCl = ""
                            for (i_count in 0..pause_number) {
                                strCommaCl = "$strCommaCl,"
                            }
                            if (calling_card_pin_option == "1") {
                                val CommaCount = Integer.parseInt(calling_card_pause_before_pin) - 1
                                var strComma = ""
                                for (i_count in 0..CommaCount) {
                                    strComma = "$strComma,"
                                }
                                strDialPhoneNumber = access_number + strComma + calling_card_pin_number + strCommaCl + calling_card_prefix + makeCallPhoneNumber
                            } else if (calling_card_pin_option == "2") {
                                strDialPhoneNumber = (access_number + strCommaCl + calling_card_prefix + makeCallPhoneNumber)
                            }
                        }

                        println("Diale number: $strDialPhoneNumber")
                        if (strDialPhoneNumber != "" && strDialPhoneNumber.length != 0) {
                            try {
                                // No permission check is needed here, because the branch condition
                                // already required the grant.
                                val callIntent = Intent(Intent.ACTION_CALL)
                                callIntent.data = Uri.parse("tel:" + strDialPhoneNumber)
                                startActivity(callIntent)
                                System.out.println("Dial Clicked::Dial Clicked::2")
                            } catch (e: Exception) {
                            }

                        } else {
                            Boast.makeText(act, "Problem dialing number", Toast.LENGTH_LONG).show()
                        }
                    }
                }
                // Logged after either SDK branch, including when no call was made.
                System.out.println("Dial Clicked::Dial Clicked::1")
            }
        }

    }

    /**
     * The Up item finishes this screen, but the method still returns what the superclass reports.
     * The toolbar navigation listener in onCreate handles its own clicks.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {

                // Up button closes this screen
                finish()

            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == MAKE_CALL_PERMISSION_REQUEST_CODE) {
            // Only the first result is read, since CALL_PHONE is the only permission requested. On
            // denial the button stays disabled, with no further prompt from here.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                btnMCDial!!.isEnabled = true
                btnMCDial!!.setOnClickListener(this)
                Toast.makeText(
                    this,
                    "You can call the number by clicking on the button",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }


    /**
     * Runs on first show and on every return, such as from the settings page or a dialog, so
     * focus, button state and extras are applied again each time.
     */
    override fun onResume() {
        super.onResume()
        if (gc!!.isFocusable()) {
            etMCPhoneNumber!!.requestFocus()
            etMCPhoneNumber!!.setSelection(etMCPhoneNumber!!.getText().length)
            gc!!.setIsFocusable(false)
        } else {
            etMCPhoneNumber!!.requestFocus()
            etMCPhoneNumber!!.setSelection(etMCPhoneNumber!!.getText().length)
            gc!!.setIsFocusable(false)
        }
        // The permission may have been granted on the settings page meanwhile.
        if (checkPermission()) {
            btnMCDial!!.isEnabled = true
            btnMCDial!!.setOnClickListener(this)
        }
        // When the launching intent has extras, the name field is shown and both fields are set
        // from "name" and "number". This runs on every resume, so typed edits are replaced by
        // these values. The "status" string is read but not stored.
        val extras = intent.extras
        if (extras != null) {
            extras.getString("status")
            number = extras.getString("number")
            name = extras.getString("name")
            etMCPhoneName!!.visibility = View.VISIBLE
            etMCPhoneName!!.setText(name)
            etMCPhoneNumber!!.setText(number)
        }
    }

    /**
     * Only a finger lift counts, so a press or drag that starts on the icon does nothing until it
     * ends.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            // Index 2 of getCompoundDrawables is the right drawable, and the field must have one.
            // Example: with the field's right edge at 600 and a 48-wide icon, a lift at rawX 552
            // or beyond counts as an icon tap.
            if (event.rawX >= etMCPhoneNumber!!.getRight() - etMCPhoneNumber!!.getCompoundDrawables()[2]
                    .bounds.width()
            ) {
                // Sets the shared focus flag before leaving; onCreate and onResume clear it after
                // focusing the number field.
                gc!!.setIsFocusable(true)
                val i = Intent(act, ContactList::class.java)
                i.putExtra("From", TAG)
                // This screen is finished after ContactList starts, so any later return creates a
                // new MakeCall.
                startActivity(i)
                act!!.finish()
                (act as Activity).finish()

                // Returning true consumes the event so the field does not react to the icon tap;
                // any other touch returns false and the field handles it normally.
                return true
            }
        }
        return false
    }

    /**
     * Gives outside code read access to the redirect request code; only this class can change it.
     */
    companion object {
        var MAKE_CALL_REDIRECT = 3
            private set
    }

}
