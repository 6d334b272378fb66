/*
 * Edits one calling card kept in preferences: name, access number, prefix, PIN option, PIN and the
 * pauses before PIN and number, each a string under a calling_card_ key. onCreate binds the form
 * and its listeners and starts the Contact_sync service, asking for contact permissions first on
 * Lollipop and later. onResume refills the form from preferences according to the saved, focus and
 * draft flags on the GlobalClass instance, then lets a number extra set the access number. Save
 * validates, stores and marks the card saved; Reset restores defaults and drops the mark; both
 * restart the app at GoBack. Opening the contact picker stores a draft and sets the draft flag
 * first, because this activity then finishes.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.callingcard

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.contactsync.Contact_sync
import com.calrevel.mobiledialer.ui.view.java.callingcard.ContactList
import com.calrevel.mobiledialer.ui.view.java.fontstyle.MyTextViewOpenSemiLongEditText
import com.calrevel.mobiledialer.ui.view.java.model.Boast
import com.calrevel.mobiledialer.utils.Log
import com.calrevel.mobiledialer.utils.PreferencesWrapper

class CallingCard : AppCompatActivity() {
    /**
     * Access number read from the number extra in onResume and copied into the access number
     * field.
     */
    private var number: String? = null
    private var btnAddCard: Button? = null
    private var btnResetCard: Button? = null
    /**
     * Points at this activity and serves as the Context for preferences, the spinner adapter, the
     * keypad helper, intents and toasts.
     */
    private var act: CallingCard? = null
    /**
     * Read once in onCreate from the coming_from extra. onResume compares it case-sensitively with
     * go_back and contacts_list; a null value matches neither.
     */
    private var coming_from: String? = null
    private var etcardname: EditText? = null
    private var access_number: EditText? = null
    private var spinoption: Spinner? = null

    private var etpinnumber: EditText? = null
    private var etpausepin: EditText? = null
    private var etprefix: EditText? = null
    private var etpausenumber: EditText? = null
    /**
     * Simple class name, CallingCard, sent to ContactList as the From extra.
     */
    val TAG = CallingCard::class.java.simpleName
    private var mToolbar: Toolbar? = null
    private var mToolbarText: TextView? = null
    private var prefWrapper: PreferencesWrapper? = null
    private var im_opn_contact: ImageView? = null
    var deleteCardFlag: Boolean? = false
    /**
     * "1" shows the PIN fields and "2" hides them. It is set by the spinner listener and by
     * onResume from preferences, and written back on save; until one of those runs it stays null.
     */
    private var pin_option: String? = null
    private var gc: GlobalClass? = null
    private var isFocausanle: Boolean? = null
    /**
     * Matched against requestCode in onRequestPermissionsResult to pick out the contact permission
     * answer.
     */
    val PREMISSION_CONTACT_REQUEST_CODE = 1
    var flag: Boolean? = false


    /**
     * super runs first and finishes the activity. Clearing the draft flag afterwards stops the
     * next CallingCard from reloading a half-filled form in onResume. The toolbar arrow also ends
     * up here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        gc!!.set_temp_value(false)
    }


    /**
     * Returns true only when both READ_CONTACTS and WRITE_CONTACTS are granted; if either is
     * missing, callers fall through to requestPermission.
     */
    private fun checkPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_CONTACTS)
        val result1 = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_CONTACTS)
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {


        // The rationale flag is set once the user has refused either permission before. In that
        // case a dialog offers the settings screen instead of the system prompt.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {

            AlertDialog.Builder(this).setTitle("Permission Access").setMessage("You must have to allow all permission from setting of application?").setCancelable(false).setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {

                    try {
                        // Opens this app's details page in system settings, where permissions can
                        // be granted by hand. If no activity handles that action, the general
                        // application list opens instead.
                        val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + applicationContext.getPackageName()))
                        startActivity(myAppSettings)
                    } catch (e: ActivityNotFoundException) {
                        val s = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                        startActivity(s)
                    }


                }
            }).setNegativeButton(android.R.string.no, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    // Declining rechecks the permissions. If both have been granted since, sync
                    // starts; otherwise requestPermission runs again, which shows this dialog
                    // again while the rationale flag stays set.
                    if (checkPermission()) {

                        val serviceIntent = Intent(applicationContext, Contact_sync::class.java)

                        startService(serviceIntent)


                    } else {
                        requestPermission()
                    }
                }
            }).setIconAttribute(android.R.attr.alertDialogIcon).show().setCanceledOnTouchOutside(false)


        } else {

            // No rationale is due, so the system prompt asks for both permissions at once. The
            // answer comes back through onRequestPermissionsResult with this code.
            ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS), PREMISSION_CONTACT_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        // Only the contact request code is handled. An empty grantResults, as when the prompt is
        // dismissed, leads to nothing.
        when (requestCode) {
            PREMISSION_CONTACT_REQUEST_CODE ->
                if (grantResults.size > 0) {
                    // Only the first result decides, and that is READ_CONTACTS by its place in the
                    // request array. Sync starts when reading is allowed even if writing was
                    // refused; for example, results [granted, denied] still start Contact_sync.
                    val readContact = grantResults[0] == PackageManager.PERMISSION_GRANTED
                    if (readContact) {
                        startService(Intent(applicationContext, Contact_sync::class.java))

                    }
                    if (!readContact) {

                        // Reading was refused, so the same settings dialog as in requestPermission
                        // is shown, with the same decline path back into requestPermission.
                        AlertDialog.Builder(this).setTitle("Permission Access").setMessage("You must have to allow all permission from setting of application?").setCancelable(false).setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, i: Int) {

                                try {
                                    val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + applicationContext.getPackageName()))
                                    startActivity(myAppSettings)
                                } catch (e: ActivityNotFoundException) {
                                    val s = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                                    startActivity(s)
                                }


                            }
                        }).setNegativeButton(android.R.string.no, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, i: Int) {
                                if (checkPermission()) {

                                    val serviceIntent = Intent(applicationContext, Contact_sync::class.java)

                                    startService(serviceIntent)


                                } else {
                                    requestPermission()
                                }
                            }
                        }).setIconAttribute(android.R.attr.alertDialogIcon).show().setCanceledOnTouchOutside(false)

                    } else {
                        println("Not Call.")
                    }
                }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calling_card)
        act = this
        prefWrapper = PreferencesWrapper(act)
        // GlobalClass.getInstance is shared with other screens. The saved, focus and draft flags
        // that decide how onResume fills the form are kept there.
        gc = GlobalClass.getInstance()
        // A card counts as saved while its name is stored, so Reset and the form's restore still
        // work after the app starts again and the in-memory flag is gone.
        gc!!.setIsCardSaved(!prefWrapper!!.getPreferenceStringValue("calling_card_name").isNullOrEmpty())

        mToolbar = findViewById<View>(R.id.toolbar) as Toolbar
        mToolbarText = findViewById<View>(R.id.toolbar_text) as TextView
        mToolbarText!!.setText(R.string.calling_card_label)
        mToolbarText!!.setGravity(Gravity.LEFT)

        setSupportActionBar(mToolbar)
        // The back arrow hides the soft keypad first and then goes through onBackPressed. That way
        // the draft flag is cleared just as with the system back key.
        mToolbar!!.setNavigationIcon(resources.getDrawable(R.drawable.backarrow))
        mToolbar!!.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                gc!!.hideKeypad(act)
                onBackPressed()


            }
        })

        coming_from = intent.getStringExtra("coming_from")
        println("Calling card oncreate ")

        etcardname = findViewById<View>(R.id.cCardName) as EditText
        access_number = findViewById<View>(R.id.cAccessNumber) as EditText
        im_opn_contact = findViewById<View>(R.id.im_add_contact) as ImageView
        spinoption = findViewById<View>(R.id.spPinOption) as Spinner
        etpinnumber = findViewById<View>(R.id.cPinNumber) as EditText
        etpausepin = findViewById<View>(R.id.cPauseBeforePin) as EditText
        etprefix = findViewById<View>(R.id.prefix) as EditText
        etpausenumber = findViewById<View>(R.id.cPauseBeforeNumber) as EditText
        btnAddCard = findViewById<View>(R.id.cSaveCardBtn) as Button
        btnResetCard = findViewById<View>(R.id.cResetCardBtn) as Button

        // From Lollipop up, the contact permissions are checked before the Contact_sync service
        // starts. On older versions the service starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (checkPermission()) {

                startService(Intent(applicationContext, Contact_sync::class.java))
            } else {
                requestPermission()
            }
        } else {
            startService(Intent(applicationContext, Contact_sync::class.java))
        }
        // Every callback moves the cursor to the end of the access number, so typed text and text
        // set by code both leave the caret last. After each change the error from validation is
        // cleared and the contact picker icon is shown.
        access_number!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                access_number!!.setSelection(access_number!!.text.length)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                access_number!!.setSelection(access_number!!.text.length)

            }

            override fun afterTextChanged(s: Editable) {
                access_number!!.error = null
                im_opn_contact!!.visibility = View.VISIBLE
                access_number!!.setSelection(access_number!!.text.length)

            }


        })

        im_opn_contact!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Before leaving, three things happen: the focus flag sends focus to the access
                // number on return, the draft flag is set, and storeTemporaryDetail writes the
                // current fields to preferences. This activity then finishes, so a new instance
                // rebuilds the form from those values in onResume.
                flag = true
                gc!!.setIsFocusable(true)
                gc!!.set_temp_value(true)
                storeTemporaryDetail()
                val i = Intent(act, ContactList::class.java)
                i.putExtra("From", TAG)
                startActivityForResult(i, CALLING_CARD_CHOOSE_CONTACT)
                finish()


            }
        })


        // The spinner rows come from the pin_option string array; both the closed spinner and its
        // drop-down use the spinner_item layout.
        val adapter1 = ArrayAdapter.createFromResource(act, R.array.pin_option, R.layout.spinner_item)
        adapter1.setDropDownViewResource(R.layout.spinner_item)
        spinoption!!.setAdapter(adapter1)
        spinoption!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            // Positions map to pin_option "2", "1" and "2": no option chosen is no PIN, as Reset
            // stores it. Position 0 and position 2 hide both PIN fields. Position 1 shows the PIN
            // number and the pause before it.
            // A selection made before the spinner's first layout comes with no view and no row to
            // colour yet.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

                if (position == 0) {
                    (parent.getChildAt(0) as TextView?)?.setTextColor(Color.rgb(0, 0, 0))
                    pin_option = "2"
                    etpinnumber!!.visibility = View.GONE
                    etpausepin!!.visibility = View.GONE
                } else if (position == 1) {
                    (parent.getChildAt(0) as TextView?)?.setTextColor(Color.rgb(0, 0, 0))
                    pin_option = "1"
                    etpinnumber!!.visibility = View.VISIBLE
                    etpausepin!!.visibility = View.VISIBLE
                } else {
                    (parent.getChildAt(0) as TextView?)?.setTextColor(Color.rgb(0, 0, 0))
                    pin_option = "2"
                    etpausepin!!.visibility = View.GONE
                    etpinnumber!!.visibility = View.GONE

                }
            }

            // With nothing selected, pin_option and the visibility of the PIN fields stay as they
            // were.
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        })



        // Saving needs a card name and an access number. On success the fields go to preferences,
        // the card is marked saved, and GoBack starts in a fresh task. CLEAR_TASK together with
        // NEW_TASK removes this activity, and the ones below it, before GoBack opens.
        btnAddCard!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isValidation()) {
                    storeCardDetailToPreference()

                    gc!!.setIsCardSaved(true)
                    val gobBackIntent = Intent(this@CallingCard, GoBack::class.java)
                    gobBackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    gobBackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    gobBackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(gobBackIntent)
                    finish()
                }

            }
        })

        btnResetCard!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Reset acts only while a card is marked saved; with none saved the button does
                // nothing. It clears the form and preferences to defaults, drops the saved mark
                // and leaves through GoBack the same way as Save.
                if (gc!!.isCardSaved()) {
                    restoreCardDetailToPreference()

                    gc!!.setIsCardSaved(false)

                    val gobBackIntent = Intent(this@CallingCard, GoBack::class.java)
                    gobBackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    gobBackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    gobBackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(gobBackIntent)
                    finish()

                }
            }
        })
    }

    override fun onResume() {

        super.onResume()

        println("Calling card onResume ")
        // The focus flag is set when the contact picker is opened. When it is set, focus lands on
        // the access number; otherwise it goes to the card name, in each case with the cursor at
        // the end.
        if (gc!!.isFocusable()) {
            access_number!!.requestFocus()
            access_number!!.setSelection(access_number!!.text.length)

        } else {

            etcardname!!.requestFocus()
            etcardname!!.setSelection(etcardname!!.text.length)
        }
        gc!!.isCardSaved()
        if (coming_from != null && coming_from!!.isNotEmpty()) {

            // Arriving from go_back with no saved card empties the name, access number, PIN and
            // prefix and puts the spinner on position 0. The pause fields keep their text.
            if (!gc!!.isCardSaved() && coming_from.equals("go_back", ignoreCase = false)) {
                etcardname!!.setText("")

                access_number!!.setText("")
                etpinnumber!!.setText("")
                etprefix!!.setText("")


                spinoption!!.setSelection(0)


                println("Calling card : onResume => coming Pause before number card not saved::: " + etpausenumber!!.text.toString())
            }
        }
        gc!!.isCardSaved()
        println("Calling card : onResume => " + gc!!.isCardSaved())
        println("Calling card : onResume => coming " + coming_from)
        // A saved card is loaded back on every resume. Empty stored values clear the access
        // number, prefix and PIN, but an empty name or pause before number leaves that field's
        // current text. Stored option "1" selects spinner position 1 and "2" selects position 2;
        // anything else, null included, selects 0. The pause before PIN is filled only when a PIN
        // is stored.
        if (gc!!.isCardSaved()) {
            val cCardName = prefWrapper!!.getPreferenceStringValue("calling_card_name")
            val cAccessNo = prefWrapper!!.getPreferenceStringValue("calling_card_access_number")
            val cPrefix = prefWrapper!!.getPreferenceStringValue("calling_card_prefix")
            val cPauseBeforePinMem = prefWrapper!!.getPreferenceStringValue("calling_card_pause_before_pin")
            val cPauseBeforeNumberMem = prefWrapper!!.getPreferenceStringValue("calling_card_pause_before_number")
            println("Calling card : onResume => coming Pause before number saved card::: " + cPauseBeforeNumberMem)
            pin_option = prefWrapper!!.getPreferenceStringValue("calling_card_pin_option")
            val cPinNumber = prefWrapper!!.getPreferenceStringValue("calling_card_pin_number")
            if (cCardName != null) {
                try {
                    if (cCardName.isNotEmpty()) {
                        etcardname!!.setText(cCardName)

                    }
                    if (cAccessNo.isNotEmpty()) {
                        access_number!!.setText(cAccessNo)

                    } else {
                        access_number!!.setText("")
                    }
                    if (cPrefix.isNotEmpty()) {
                        etprefix!!.setText(cPrefix)

                    } else {
                        etprefix!!.setText("")
                    }
                    if (cPauseBeforeNumberMem.isNotEmpty()) {
                        etpausenumber!!.setText(cPauseBeforeNumberMem)

                    }
                    if (pin_option == "1") {
                        spinoption!!.setSelection(1)

                    } else if (pin_option == "2") {
                        spinoption!!.setSelection(2)

                    } else {
                        spinoption!!.setSelection(0)

                    }
                    if (cPinNumber.isNotEmpty()) {
                        etpinnumber!!.setText(cPinNumber)
                        etpausepin!!.setText(cPauseBeforePinMem)
                    } else {
                        etpinnumber!!.setText("")
                    }
                } catch (e: Exception) {
                    // An exception while filling is printed, and the fields after the failing step
                    // keep their current text.
                    e.printStackTrace()
                }
            }


        }


        // The draft flag is set when the contact picker opens and cleared on back; while it is
        // set, this block brings back what storeTemporaryDetail wrote. A draft uses the same keys
        // as a saved card, so this block and the one above load whatever was written last.
        if (gc!!.get_temp_value()) {
            val cCardName = prefWrapper!!.getPreferenceStringValue("calling_card_name")
            val cAccessNo = prefWrapper!!.getPreferenceStringValue("calling_card_access_number")
            val cPrefix = prefWrapper!!.getPreferenceStringValue("calling_card_prefix")
            val cPauseBeforePin = prefWrapper!!.getPreferenceStringValue("calling_card_pause_before_pin")
            val cPauseBeforeNumber = prefWrapper!!.getPreferenceStringValue("calling_card_pause_before_number")
            pin_option = prefWrapper!!.getPreferenceStringValue("calling_card_pin_option")
            val cPinNumber = prefWrapper!!.getPreferenceStringValue("calling_card_pin_number")
            if (cCardName != null) {
                try {
                    if (cCardName.isNotEmpty()) {
                        etcardname!!.setText(cCardName)

                    }
                    if (cAccessNo.isNotEmpty()) {
                        access_number!!.setText(cAccessNo)

                    } else {
                        access_number!!.setText("")
                    }
                    if (cPrefix.isNotEmpty()) {
                        etprefix!!.setText(cPrefix)

                    } else {
                        etprefix!!.setText("")
                    }
                    if (cPauseBeforeNumber.isNotEmpty()) {
                        etpausenumber!!.setText(cPauseBeforeNumber)

                    }
                    if (pin_option == "1") {
                        spinoption!!.setSelection(1)

                    } else if (pin_option == "2") {
                        spinoption!!.setSelection(2)

                    } else {
                        spinoption!!.setSelection(0)

                    }
                    if (cPinNumber.isNotEmpty()) {
                        etpinnumber!!.setText(cPinNumber)
                        etpausepin!!.setText(cPauseBeforePin)
                    } else {
                        etpinnumber!!.setText("")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


        }

        if (coming_from.equals("contacts_list", ignoreCase = false)) {

            val cCardName = prefWrapper!!.getPreferenceStringValue("calling_card_name")
            val cAccessNo = prefWrapper!!.getPreferenceStringValue("calling_card_access_number")
            val cPrefix = prefWrapper!!.getPreferenceStringValue("calling_card_prefix")
            val cPauseBeforePin = prefWrapper!!.getPreferenceStringValue("calling_card_pause_before_pin")
            val cPauseBeforeNumber = prefWrapper!!.getPreferenceStringValue("calling_card_pause_before_number")
            pin_option = prefWrapper!!.getPreferenceStringValue("calling_card_pin_option")
            val cPinNumber = prefWrapper!!.getPreferenceStringValue("calling_card_pin_number")



        } else if (coming_from.equals("contacts_list", ignoreCase = false)) {
            val cCardName = prefWrapper!!.getPreferenceStringValue("calling_card_name")
            val cAccessNo = prefWrapper!!.getPreferenceStringValue("calling_card_access_number")
            val cPrefix = prefWrapper!!.getPreferenceStringValue("calling_card_prefix")
            val cPauseBeforePin = prefWrapper!!.getPreferenceStringValue("calling_card_pause_before_pin")
            val cPauseBeforeNumber = prefWrapper!!.getPreferenceStringValue("calling_card_pause_before_number")
            pin_option = prefWrapper!!.getPreferenceStringValue("calling_card_pin_option")
            val cPinNumber = prefWrapper!!.getPreferenceStringValue("calling_card_pin_number")
            if (cCardName != null) {
                try {
                    if (cCardName.isNotEmpty()) {
                        etcardname!!.setText(cCardName)

                    }
                    if (cAccessNo.isNotEmpty()) {
                        access_number!!.setText(cAccessNo)

                    } else {
                        access_number!!.setText("")
                    }
                    if (cPrefix.isNotEmpty()) {
                        etprefix!!.setText(cPrefix)

                    } else {
                        etprefix!!.setText("")
                    }
                    if (cPauseBeforeNumber.isNotEmpty()) {
                        etpausenumber!!.setText(cPauseBeforeNumber)

                    }
                    if (pin_option == "1") {
                        spinoption!!.setSelection(1)

                    } else if (pin_option == "2") {
                        spinoption!!.setSelection(2)

                    } else {
                        spinoption!!.setSelection(0)

                    }
                    if (cPinNumber.isNotEmpty()) {
                        etpinnumber!!.setText(cPinNumber)
                        etpausepin!!.setText(cPauseBeforePin)
                    } else {
                        etpinnumber!!.setText("")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }


        // Runs last, so it overrides the access number restored above. Any extras at all trigger
        // it, including an Intent that carries only coming_from, and the field then takes whatever
        // the number extra holds.
        val intentData = intent.extras
        if (intentData != null) {

            val isAccessNumber = intentData.getString("status")
            number = intentData.getString("number")
            access_number!!.setText(number)

        }

    }


    /**
     * Checks the name first, then the access number, and stops at the first empty one. The trim
     * removes spaces and control characters, so "  " counts as empty. An empty name gets a white
     * error on the name field; an empty access number clears the name error and goes through
     * setError. For example, name "Home" with access " " returns false through setError.
     */
    fun isValidation(): Boolean {
        GlobalClass.getInstance()

        if (etcardname!!.text.toString().trim { it <= ' ' }.length != 0) {

            if (access_number!!.text.toString().trim { it <= ' ' }.length != 0) {


                return true
            } else {
                etcardname!!.error = null
                setError(resources.getString(R.string.err_access_no), "access")
                access_number!!.isFocusable = true
                return false
            }

        } else {
            etcardname!!.error = Html.fromHtml("<font color='white'>" + resources.getString(R.string.err_card_name) + "</font>")
            etcardname!!.isFocusable = true
            return false
        }
    }

    /**
     * Blanks the form and writes defaults: empty name, access number, prefix and PIN, "5" for both
     * pauses, and PIN option "2", the same value spinner position 0 maps to. The pause fields on
     * screen keep their text. It then hides the keypad and confirms with a toast; a failure while
     * writing is only logged.
     */
    fun restoreCardDetailToPreference() {

        etcardname!!.setText("")
        access_number!!.setText("")
        etprefix!!.setText("")

        etpinnumber!!.setText("")
        spinoption!!.setSelection(0)
        try {
            prefWrapper!!.setPreferenceStringValue("calling_card_name", "")
            prefWrapper!!.setPreferenceStringValue("calling_card_access_number", "")
            prefWrapper!!.setPreferenceStringValue("calling_card_prefix", "")
            prefWrapper!!.setPreferenceStringValue("calling_card_pause_before_pin", "5")
            prefWrapper!!.setPreferenceStringValue("calling_card_pause_before_number", "5")
            prefWrapper!!.setPreferenceStringValue("calling_card_pin_option", "2")
            prefWrapper!!.setPreferenceStringValue("calling_card_pin_number", "")
            val view = this.currentFocus
            if (view != null) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
            Boast.makeText(act, resources.getString(R.string.reset_card_details), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.d("CallingCard", "Problem saving card")
        }

    }

    /**
     * A non-empty message puts the error on the editCardAccessNumber view, focuses it and shakes
     * it. The same message then goes on the tv_access_num_err text, which asks for focus last. An
     * empty message clears both errors.
     */
    fun setError(errorMsg: String, from: String) {
        val txterraccessnumber = findViewById<View>(R.id.tv_access_num_err) as TextView


        if (errorMsg.length != 0) {
            findViewById<MyTextViewOpenSemiLongEditText>(R.id.editCardAccessNumber).error = errorMsg
            findViewById<MyTextViewOpenSemiLongEditText>(R.id.editCardAccessNumber).requestFocus()

            val shake = AnimationUtils.loadAnimation(this, R.anim.shake)
            findViewById<MyTextViewOpenSemiLongEditText>(R.id.editCardAccessNumber)!!.startAnimation(shake) // starts animation

            txterraccessnumber.requestFocus()
            txterraccessnumber.error = (errorMsg)
        } else {
            findViewById<MyTextViewOpenSemiLongEditText>(R.id.editCardAccessNumber).error = null

            txterraccessnumber.error = (null)
        }

    }


    /**
     * Writes the trimmed form to the calling_card_ preferences, taking pin_option as the spinner
     * listener or the last onResume left it. For example, name " Home " with a blank pause before
     * PIN stores name "Home" and pause "5". On success it hides the keypad and shows a toast; a
     * failure is only logged.
     */
    fun storeCardDetailToPreference() {

        var cCardName = etcardname!!.text.toString().trim { it <= ' ' }
        var cAccessNumber = access_number!!.text.toString().trim { it <= ' ' }
        var cPrefix = etprefix!!.text.toString().trim { it <= ' ' }
        // An empty pause keeps the 5 pauses that Reset stores, since MakeCall counts them.
        var cPauseBeforePin = etpausepin!!.text.toString().trim { it <= ' ' }.ifEmpty { "5" }
        var cPauseBeforeNumber = etpausenumber!!.text.toString().trim { it <= ' ' }.ifEmpty { "5" }
        var cPinNumber = etpinnumber!!.text.toString().trim { it <= ' ' }
        try {
            prefWrapper!!.setPreferenceStringValue("calling_card_name", cCardName)
            prefWrapper!!.setPreferenceStringValue("calling_card_access_number", cAccessNumber)
            prefWrapper!!.setPreferenceStringValue("calling_card_prefix", cPrefix)
            prefWrapper!!.setPreferenceStringValue("calling_card_pause_before_pin", cPauseBeforePin)
            prefWrapper!!.setPreferenceStringValue("calling_card_pause_before_number", cPauseBeforeNumber)
            prefWrapper!!.setPreferenceStringValue("calling_card_pin_option", pin_option)
            prefWrapper!!.setPreferenceStringValue("calling_card_pin_number", cPinNumber)

            val view = this.currentFocus
            if (view != null) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
            Boast.makeText(act, resources.getString(R.string.save_card_details), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.d("CallingCard", "Problem saving card")
        }


    }

    /**
     * Uses the same trimming, defaults and keys as storeCardDetailToPreference, but shows no toast
     * and leaves the saved mark alone. It is called before the contact picker opens, so the
     * entered values outlive this activity finishing.
     */
    fun storeTemporaryDetail() {

        var cCardName = etcardname!!.text.toString().trim { it <= ' ' }
        var cAccessNumber = access_number!!.text.toString().trim { it <= ' ' }
        var cPrefix = etprefix!!.text.toString().trim { it <= ' ' }
        // An empty pause keeps the 5 pauses that Reset stores, since MakeCall counts them.
        var cPauseBeforePin = etpausepin!!.text.toString().trim { it <= ' ' }.ifEmpty { "5" }
        var cPauseBeforeNumber = etpausenumber!!.text.toString().trim { it <= ' ' }.ifEmpty { "5" }
        var cPinNumber = etpinnumber!!.text.toString().trim { it <= ' ' }
        try {
            prefWrapper!!.setPreferenceStringValue("calling_card_name", cCardName)
            prefWrapper!!.setPreferenceStringValue("calling_card_access_number", cAccessNumber)
            prefWrapper!!.setPreferenceStringValue("calling_card_prefix", cPrefix)
            prefWrapper!!.setPreferenceStringValue("calling_card_pause_before_pin", cPauseBeforePin)
            prefWrapper!!.setPreferenceStringValue("calling_card_pause_before_number", cPauseBeforeNumber)
            prefWrapper!!.setPreferenceStringValue("calling_card_pin_option", pin_option)
            prefWrapper!!.setPreferenceStringValue("calling_card_pin_number", cPinNumber)

            val view = this.currentFocus
            if (view != null) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }

        } catch (e: Exception) {
            Log.d("CallingCard", "Problem saving card")
        }


    }


    /**
     * CALLING_CARD_CHOOSE_CONTACT is the request code passed to startActivityForResult when
     * ContactList is opened.
     */
    companion object {
        val CALLING_CARD_CHOOSE_CONTACT = 5
        val MAKE_CALL_REDIRECT = 3
        val MAKE_CALL_REDIRECT_FAIL = 4
    }
}
