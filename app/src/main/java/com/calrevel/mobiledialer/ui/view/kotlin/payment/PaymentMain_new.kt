package com.calrevel.mobiledialer.ui.view.kotlin.payment

import android.support.v4.app.Fragment

/**
 * The payment tab that hosts the voucher recharge as a child fragment.
 */
class PaymentMain_new : Fragment()
