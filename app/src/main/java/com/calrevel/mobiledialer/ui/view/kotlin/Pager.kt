/*
 * Supplies the pager's fragments by position (0 dial pad, 1 contacts, 2 history, 3 payment, 4
 * preferences). It records every live fragment by position and tracks the current primary
 * fragment. Entries enter the registry in instantiateItem and leave in destroyItem.
 */
package com.calrevel.mobiledialer.ui.view.kotlin

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.util.SparseArray
import android.view.ViewGroup

import com.calrevel.mobiledialer.ui.view.java.CallHistory
import com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.contactfragment.ContactsFragment1
import com.calrevel.mobiledialer.ui.view.java.dialpad.Dialpad_tab
import com.calrevel.mobiledialer.ui.view.java.option.MainPrefsFrag
import com.calrevel.mobiledialer.ui.view.kotlin.payment.PaymentMain

/**
 * tabCount is the page count reported to the pager. Positions above 4 make getItem return null, so
 * it must not exceed 5.
 */
class Pager(fm: FragmentManager, internal var tabCount: Int) : FragmentStatePagerAdapter(fm) {
    internal var registeredFragments = SparseArray<Fragment>()
    lateinit var primary: Fragment


    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removed from the registry before the base class destroys the fragment, so a registry
        // lookup never returns a destroyed page.
        registeredFragments.remove(position)
        super.destroyItem(container, position, `object`)

    }

    override fun getItem(position: Int): Fragment? {
        when (position) {
            0 ->
                // Dial Pad
                return Dialpad_tab()
            1 ->
                // Contacts
                return ContactsFragment1()
            2 -> {
                // History
                return CallHistory()
            }
            3 -> {
                // Payment
                return PaymentMain()
            }
            4 -> return MainPrefsFrag()
            else -> return null
        }
    }

    override fun getCount(): Int {
        return tabCount
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val frag = super.instantiateItem(container, position) as Fragment
        // Recorded whether the base class created the fragment or restored an existing one.
        registeredFragments.put(position, frag)

        return frag
    }

    /**
     * Only positions currently instantiated are in the registry.
     */
    fun getRegisteredFragment(position: Int): Fragment {
        return registeredFragments.get(position)
    }

    override fun setPrimaryItem(container: ViewGroup?, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // Updated whenever the pager changes its current page. primaryFragment and
        // setUserVisibleHint throw until this has run once.
        primary = `object` as Fragment
    }

    val primaryFragment: Fragment
        get() = primary

    fun setUserVisibleHint(isVisibleToUser: Boolean) {
        primary.setUserVisibleHint(isVisibleToUser)
    }
}
