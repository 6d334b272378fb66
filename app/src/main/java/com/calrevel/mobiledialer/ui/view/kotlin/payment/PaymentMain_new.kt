/*
 * Builds its view in code as a FrameLayout with id R.id.frame and places a RefillRecharge_frag in
 * it as a child fragment.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.payment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.calrevel.mobiledialer.R

/**
 * The payment tab that hosts the voucher recharge as a child fragment.
 */
class PaymentMain_new : Fragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val frame = FrameLayout(activity)
        frame.id = R.id.frame
        // Only on first creation; after a restore, the child fragment manager brings back the
        // existing child.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().replace(R.id.frame, RefillRecharge_frag()).commit()
        }
        return frame
    }
}
