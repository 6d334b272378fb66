/*
 * Binds each PaypalRechargeGetSet in recharge to a row from paypal_row, showing its display_amount
 * and description in the row's two TextViews.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.ui.view.kotlin.model.PaypalRechargeGetSet

class PayPalAdapter(private val context: Activity, internal var recharge: List<PaypalRechargeGetSet>) : ArrayAdapter<PaypalRechargeGetSet>(context, R.layout.activity_pay_pal_recharge, recharge) {
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        // A fresh row is inflated on every call, and the passed-in view is not reused, so each
        // visible row comes from its own inflation.
        val viewPlace = inflater.inflate(R.layout.paypal_row, null, true)
        val display_amount = viewPlace.findViewById<View>(R.id.rupee) as TextView
        val description = viewPlace.findViewById<View>(R.id.rechargedescptn) as TextView
        // position indexes the same list handed to ArrayAdapter, so it stays within the count the
        // base class reports.
        val rechargeAmount = recharge.get(position)
        display_amount.text = rechargeAmount.display_amount
        description.text = rechargeAmount.description
        return viewPlace
    }
}
