package com.calrevel.mobiledialer.ui.view.kotlin.model

/**
 * One row of the payment history.
 */
class PaymentHistoryGetSet(var notes: String, var payment_date: String, var credit: String, var type: String)
