/*
 * Shows a tab of payment options as two-line labels, and opens a separate activity when one is
 * tapped. onCreateView inflates the layout and binds the views. It sets each label's text and
 * colour, sends every click to onClick, and shows or hides the PayPal row from the stored status.
 * A broadcast receiver is registered when the view is built and unregistered when it is destroyed;
 * each broadcast re-reads the status and applies it again. The options menu is rebuilt from
 * R.menu.main with the add-contact item hidden, and back presses are passed to BackPressImpl.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.payment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.ui.view.java.PaymentHistoryJava_new
import com.calrevel.mobiledialer.ui.view.java.RechargeWeb
import com.calrevel.mobiledialer.ui.view.java.model.BackPressImpl
import com.calrevel.mobiledialer.ui.view.java.model.OnBackPressListener
import com.calrevel.mobiledialer.ui.view.kotlin.model.URLCollection

class PaymentMain : Fragment(), View.OnClickListener, OnBackPressListener {
    lateinit var btnPaypalRech: TextView
    lateinit var btnFundHist: TextView
    lateinit var btnRefillRecharge: TextView

    lateinit var btn_card_Recharge: TextView
    lateinit var btn_voucher_recharge: TextView
    lateinit var btn_balance_transfer: TextView
    lateinit var btn_add_money: TextView
    lateinit var btn_recharge: TextView
    lateinit var btn_bill_pay: TextView
    lateinit var btnmPesa: Button


    /**
     * Holds childFragmentManager once onCreateView has run, and is null until then.
     */
    internal var fragmentManager: FragmentManager? = null
    lateinit var fragmentTransaction: FragmentTransaction
    private var pref: PrefManager? = null
    lateinit var btnpaypalview: View
    var btnpaypalrel: RelativeLayout? = null
    /**
     * Read from PrefManager when the view is built and again on each broadcast; only the exact
     * string "1" shows the PayPal row, while null or any other value hides it.
     */
    var paypalStatus: String? = null
    internal var doubleBackToExitPressedOnce = false
    internal var bundle = Bundle()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {}
    /**
     * Returns whatever BackPressImpl reports for this fragment, so whether the press counts as
     * handled is decided there.
     */
    override fun onBackPressed(): Boolean {
        return BackPressImpl(this).onBackPressed()
    }

    /**
     * Every matched id starts an activity through the host activity, so a click must arrive while
     * the fragment is attached, or activity!! throws; ids with no case fall to else and nothing
     * happens.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
            // The voucher refill row and the voucher recharge row both open RefillRecharge with no
            // extras.
            R.id.btnRefillRecharge -> {
                val intent = Intent(context, RefillRecharge::class.java)
                activity!!.startActivity(intent)
            }
            R.id.btn_voucher_recharge -> {
                val intent = Intent(context, RefillRecharge::class.java)
                activity!!.startActivity(intent)
            }
            R.id.btnPaypalRecharge -> {
                val intent = Intent(context, PayPalRecharge_frag::class.java)
                activity!!.startActivity(intent)
            }
            // RechargeWeb gets a "rechargeUrl" and a "title" extra; the URL is a base from
            // URLCollection followed by the "?token=" query. The next two cases differ only in
            // base URL and title.
            R.id.btn_recharge -> {
                val intent = Intent(context, RechargeWeb::class.java)
                intent.putExtra("rechargeUrl", URLCollection.obj.BASE_URL_FOR_RECHARGE_WEB_PAYMENT + "?token=")
                intent.putExtra("title", "Mobile Topup")
                activity!!.startActivity(intent)
            }
            R.id.btn_bill_pay -> {
                val intent = Intent(context, RechargeWeb::class.java)
                intent.putExtra("rechargeUrl", URLCollection.obj.BASE_URL_FOR_BILL_WEB_PAYMENT + "?token=")
                intent.putExtra("title", "Bill Pay")
                activity!!.startActivity(intent)
            }
            R.id.btn_add_money -> {
                val intent = Intent(context, RechargeWeb::class.java)
                intent.putExtra("rechargeUrl", URLCollection.obj.BASE_URL_FOR_ADD_MONEY + "?token=")
                intent.putExtra("title", "Add Money")
                activity!!.startActivity(intent)
            }
            R.id.btn_balance_transfer -> {
                val intent = Intent(context, BalanceTransfer_fragment::class.java)
                activity!!.startActivity(intent)
            }
            R.id.btnFundHistory -> {
                val intent = Intent(context, PaymentHistoryJava_new::class.java)
                activity!!.startActivity(intent)
            }
            // Carries the same two extras as the add-money case, but they go to MPesa_Activity
            // instead of RechargeWeb.
            R.id.btnmPesa -> {
                val intent = Intent(context, MPesa_Activity::class.java)

                intent.putExtra("rechargeUrl", URLCollection.obj.BASE_URL_FOR_ADD_MONEY + "?token=")
                intent.putExtra("title", "Add Money")
                activity!!.startActivity(intent)


            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
        setHasOptionsMenu(true)

    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first drops items that the activity or other fragments added, so only
        // R.menu.main remains.
        menu!!.clear()
        // Below API 11 nothing is inflated here; onPrepareOptionsMenu inflates the same menu with
        // no version check.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            inflater!!.inflate(R.menu.main, menu)
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater!!.inflate(R.layout.payment_tab, container, false)
        // Must be set before the receiver is registered below, since onReceive reads pref!!.
        pref = PrefManager(activity as Context)
        paypalStatus = pref!!.keyPaypalStatus
        fragmentManager = childFragmentManager

        btnRefillRecharge = rootView.findViewById(R.id.btnRefillRecharge)
        btnPaypalRech = rootView.findViewById(R.id.btnPaypalRecharge)
        btn_card_Recharge = rootView.findViewById(R.id.btn_card)
        btn_voucher_recharge = rootView.findViewById(R.id.btn_voucher_recharge)
        btnFundHist = rootView.findViewById(R.id.btnFundHistory)
        btn_balance_transfer = rootView.findViewById(R.id.btn_balance_transfer)
        btn_add_money = rootView.findViewById(R.id.btn_add_money)
        btn_recharge = rootView.findViewById(R.id.btn_recharge)
        btn_bill_pay = rootView.findViewById(R.id.btn_bill_pay)
        btnmPesa = rootView.findViewById(R.id.btnmPesa)
        btnpaypalrel = rootView.findViewById(R.id.paypalrel)
        btnpaypalview = rootView.findViewById(R.id.paypalview)
        // The PayPal row and its divider are made visible here; showPaypal at the end of this
        // method hides them unless the PayPal status is "1".
        btnpaypalrel!!.visibility = View.VISIBLE
        btnpaypalview.visibility = View.VISIBLE
        // Html.fromHtml renders the title string, a line break, and the subtitle in smaller text,
        // so each row shows a heading with a one-line description under it.
        btnRefillRecharge!!.text = Html.fromHtml(resources.getString(R.string.hint_voucher) + "</b><br/><small>" + resources.getString(R.string.sub_hint_voucher) + "</small>")
        btn_balance_transfer.text = Html.fromHtml(resources.getString(R.string.balancetransfer) + "</b><br/><small>" + resources.getString(R.string.balance_tranfer_description) + "</small>")
        btn_add_money.text = Html.fromHtml(resources.getString(R.string.add_money) + "</b><br/><small>" + resources.getString(R.string.add_money_subtitle) + "</small>")
        btnPaypalRech.text = Html.fromHtml(resources.getString(R.string.hint_paypal_recharge) + "</b><br/><small>" + resources.getString(R.string.sub_hint_paypal_recharge) + "</small>")
        btn_card_Recharge.text = Html.fromHtml(resources.getString(R.string.card_rech) + "</b><br/><small>" + resources.getString(R.string.card_rech_desc) + "</small>")
        btnFundHist.text = Html.fromHtml(resources.getString(R.string.hint_fund_history) + "</b><br/><small>" + resources.getString(R.string.subhint_fund_history) + "</small>")
        btn_voucher_recharge.text = Html.fromHtml(resources.getString(R.string.hint_voucher) + "</b><br/><small>" + resources.getString(R.string.sub_hint_voucher) + "</small>")
        btn_recharge.text = Html.fromHtml(resources.getString(R.string.hint_recharge) + "</b><br/><small>" + resources.getString(R.string.sub_hint_recharge_2) + "</small>")
        btn_bill_pay.text = Html.fromHtml(resources.getString(R.string.hint_bill_pay) + "</b><br/><small>" + resources.getString(R.string.subhint_bill_pay) + "</small>")
        btnmPesa.text = Html.fromHtml(resources.getString(R.string.hint_mPesa) + "</b><br/><small>" + resources.getString(R.string.sub_hint_mPesa) + "</small>")
        // Every label gets the same colour resource.
        btnRefillRecharge!!.setTextColor(resources.getColor(R.color.recordingandcodec))
        btn_balance_transfer.setTextColor(resources.getColor(R.color.recordingandcodec))
        btn_add_money.setTextColor(resources.getColor(R.color.recordingandcodec))
        btnPaypalRech.setTextColor(resources.getColor(R.color.recordingandcodec))
        btnFundHist.setTextColor(resources.getColor(R.color.recordingandcodec))
        btn_voucher_recharge.setTextColor(resources.getColor(R.color.recordingandcodec))
        btn_recharge.setTextColor(resources.getColor(R.color.recordingandcodec))
        btn_bill_pay.setTextColor(resources.getColor(R.color.recordingandcodec))
        btnmPesa.setTextColor(resources.getColor(R.color.recordingandcodec))
        btn_card_Recharge.setTextColor(resources.getColor(R.color.recordingandcodec))
        // All ten labels share this fragment as their listener, so onClick tells them apart by
        // view id.
        btnRefillRecharge!!.setOnClickListener(this)
        btn_balance_transfer.setOnClickListener(this)
        btn_add_money.setOnClickListener(this)
        btnPaypalRech.setOnClickListener(this)
        btn_card_Recharge.setOnClickListener(this)
        btnFundHist.setOnClickListener(this)
        btn_voucher_recharge.setOnClickListener(this)
        btn_recharge.setOnClickListener(this)
        btn_bill_pay.setOnClickListener(this)
        btnmPesa.setOnClickListener(this)
        // Applies the stored status before the receiver is registered, so the row is right even if
        // no broadcast arrives.
        showPaypal()
        // Registered once each time the view is created; onDestroyView must unregister it, or the
        // next onCreateView registers the same receiver again.
        activity!!.registerReceiver(paypalStatusReceiver, IntentFilter("com.calrevel.mobiledialer.paypal_status"))

        return rootView
    }

    /**
     * MainActivity broadcasts the PayPal status once the settings loaded at start are saved; the
     * tab's view may have been built before that.
     */
    private val paypalStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            paypalStatus = pref!!.keyPaypalStatus
            showPaypal()
        }
    }

    /**
     * The divider always follows the row's visibility. This needs both views bound, so it may run
     * only after the findViewById calls in onCreateView.
     */
    private fun showPaypal() {
        btnpaypalrel!!.visibility = if (paypalStatus == "1") View.VISIBLE else View.GONE
        btnpaypalview.visibility = btnpaypalrel!!.visibility
    }

    override fun onDestroyView() {
        // Runs before super, while the activity is still reachable; unregistering a receiver that
        // is not registered throws IllegalArgumentException, so this depends on onCreateView
        // having registered it.
        activity!!.unregisterReceiver(paypalStatusReceiver)
        super.onDestroyView()
    }

    /**
     * Logout and add-contact are consumed here and return true; the first marks its item visible
     * and the second hides its item. Any other item goes to the superclass, and its result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.logout) {
            item.isVisible = true


        } else if (item.itemId == R.id.iadd_contact) {

            item.isVisible = false
        } else {
            return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Runs before each display of the menu. It clears the menu, inflates R.menu.main again from
     * the activity's inflater, and hides add-contact. findItem must find iadd_contact in that
     * menu, or setVisible is called on null.
     */
    override fun onPrepareOptionsMenu(menu: Menu?) {
        menu!!.clear()
        activity!!.menuInflater.inflate(R.menu.main, menu)
        menu.findItem(R.id.iadd_contact).setVisible(false)
        super.onPrepareOptionsMenu(menu)
    }

    companion object {
        private var TAG = "paymentExample"
    }

}
