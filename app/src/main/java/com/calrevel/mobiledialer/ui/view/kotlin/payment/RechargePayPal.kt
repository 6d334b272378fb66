package com.calrevel.mobiledialer.ui.view.kotlin.payment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import com.calrevel.mobiledialer.ui.view.kotlin.adapter.PayPalAdapter

/**
 * The PayPal recharge amounts, opened from the drawer: the list of PayPalRecharge_frag, which a
 * tap opens for that amount to pay it with PayPal.
 */
class RechargePayPal : Fragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val list = ListView(activity)
        list.adapter = PayPalAdapter(activity!!, PayPalRecharge_frag.rechargeAmounts(activity!!))
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(activity, PayPalRecharge_frag::class.java).putExtra("position", position))
        }
        return list
    }
}
