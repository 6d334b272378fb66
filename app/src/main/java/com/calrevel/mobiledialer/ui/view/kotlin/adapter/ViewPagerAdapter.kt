/*
 * Supplies the five tabs of a view pager (dial pad, contacts, call history, payment and options)
 * as fragments, and tracks which instances are live. instantiateItem records each fragment by
 * position in registeredFragments and destroyItem removes it, so getRegisteredFragment finds only
 * attached pages. setPrimaryItem stores the current page in primary, which primaryFragment and
 * setUserVisibleHint read. Calling either of those before the pager has set a primary item throws,
 * because primary is lateinit.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.SparseArray
import android.view.ViewGroup

import com.calrevel.mobiledialer.ui.view.java.CallHistory
import com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfragment.ContactsFragment1
import com.calrevel.mobiledialer.ui.view.java.dialpad.Dialpad_tab
import com.calrevel.mobiledialer.ui.view.java.option.MainPrefsFrag
import com.calrevel.mobiledialer.ui.view.kotlin.payment.PaymentMain

class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
    private val mFragmentList = ArrayList<Fragment>()
    private var mFragmentManager: FragmentManager? = null
    private var mFragmentAtPos0: Fragment? = null
    internal var registeredFragments = SparseArray<Fragment>()
    private var context: Context? = null

    /**
     * titles fixes getCount at 5, and its order matches the cases in getItem, e.g. index 3 is
     * Payment and getItem(3) builds PaymentMain.
     */
    private val titles = arrayOf("Dialpad", "Contacts", "CallHistory", "Payment", "Option")
    val primaryFragment: Fragment
        get() = primary

    lateinit var primary: Fragment

    override fun getCount(): Int {
        return titles.size
    }

    /**
     * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so pages
     * are destroyed and rebuilt.
     */
    override fun getItemPosition(`object`: Any?): Int {
        return POSITION_NONE
    }
    override fun getItem(position: Int): Fragment? {
        when (position) {

            0 -> return Dialpad_tab()
            1 -> return ContactsFragment1()
            2 -> return CallHistory()
            3 -> return PaymentMain()
            4 -> return MainPrefsFrag()

        }
        // Only positions outside 0..4 reach this null, and the count of 5 keeps the pager inside
        // that range.
        return null
    }



    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        registeredFragments.remove(position)
        super.destroyItem(container, position, `object`)
    }


    fun getRegisteredFragment(position: Int): Fragment {
        // A position is present only between its instantiateItem and destroyItem calls.
        return registeredFragments.get(position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super either returns the fragment the FragmentManager already holds for this position or
        // calls getItem to build one.
        val fragment = super.instantiateItem(container, position) as Fragment
        registeredFragments.put(position, fragment)
        return fragment
    }

    fun addFragment(fragment: Fragment) {
        mFragmentList.add(fragment)
    }

    override fun setPrimaryItem(container: ViewGroup?, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // The pager passes the page it shows, so primary follows swipes.
        primary = `object` as Fragment
    }

    fun setUserVisibleHint(userVisibleHint: Boolean) {
        primary.userVisibleHint = userVisibleHint
    }


}
