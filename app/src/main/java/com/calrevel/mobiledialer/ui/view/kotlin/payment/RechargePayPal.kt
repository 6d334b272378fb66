package com.calrevel.mobiledialer.ui.view.kotlin.payment

import android.support.v4.app.Fragment

/**
 * The PayPal recharge amounts, opened from the drawer.
 */
class RechargePayPal : Fragment()
