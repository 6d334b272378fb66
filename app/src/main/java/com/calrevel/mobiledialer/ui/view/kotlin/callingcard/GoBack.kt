/*
 * Shows a screen with two choices, saving a calling card or making a call, and opens CallingCard
 * or MakeCall for the row that is tapped. onCreate wires both rows to this activity's onClick and
 * stores "no" through PrefManager.setCALL_API each time the screen is created. Back starts Login
 * and closes this screen rather than returning to the previous one.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.callingcard

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout

import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.ui.view.kotlin.login.Login

class GoBack : AppCompatActivity(), View.OnClickListener {
    private var calling_card: RelativeLayout? = null
    private var make_call: RelativeLayout? = null
    private var spotDialog: AlertDialog? = null
    private var act: GoBack? = null
    private var ctx: Context? = null
    private lateinit var pref: PrefManager

    fun showDialog() {
        spotDialog!!.show()

    }

    fun hideDialog() {

        spotDialog!!.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setContentView(R.layout.go_back)

        // act and ctx both hold this activity; act serves as the click listener and as the Intent
        // context.
        this.act = this
        this.ctx = this
        calling_card = findViewById<View>(R.id.rlSaveCard) as RelativeLayout
        make_call = findViewById<View>(R.id.rlMakeCall) as RelativeLayout

        calling_card!!.setOnClickListener(act)
        make_call!!.setOnClickListener(act)


        pref = PrefManager(ctx)
        pref.setCALL_API("no")
    }


    override fun onBackPressed() {

        // finish follows so this screen leaves the back stack once Login opens.
        startActivity(Intent(this, Login::class.java))
        finish()
    }

    override fun onClick(v: View) {

        when (v.id) {

            R.id.rlSaveCard -> {
                val i = Intent(act, CallingCard::class.java)
                act!!.startActivity(i)
            }
            R.id.rlMakeCall -> {
                val j = Intent(act, MakeCall::class.java)
                act!!.startActivity(j)
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home finishes the activity, yet every item still goes on to the superclass handler.
            android.R.id.home -> finish()

            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
