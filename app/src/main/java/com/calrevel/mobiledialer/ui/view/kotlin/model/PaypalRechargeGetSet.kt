package com.calrevel.mobiledialer.ui.view.kotlin.model

/**
 * One PayPal recharge amount of the list loaded at start.
 */
class PaypalRechargeGetSet(var amount: String, var display_amount: String, var description: String)
