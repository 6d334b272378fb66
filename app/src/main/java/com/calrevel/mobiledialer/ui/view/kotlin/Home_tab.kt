/*
 * Hosts a bottom navigation bar and a ViewPager and keeps the two in step. Tapping a bar item
 * moves the pager to a fixed page, and the pager's page-selected callback is what checks the
 * matching bar item. The options menu is rebuilt on every prepare, and its add-contact entry is
 * shown only on page 1. Back presses go to whichever fragment the adapter reports for the current
 * page. onCreateView must run before the menu and back-press methods, because they read the
 * lateinit pager views.
 */
package com.calrevel.mobiledialer.ui.view.kotlin

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.i18n.phonenumbers.Phonenumber
import com.calrevel.mobiledialer.MainActivity
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.ui.view.java.model.BottomNavigationViewHelper
import com.calrevel.mobiledialer.ui.view.java.model.OnBackPressListener
import com.calrevel.mobiledialer.ui.view.kotlin.adapter.ViewPagerAdapter

class Home_tab : Fragment() {
    lateinit var tabLayout: BottomNavigationView
    lateinit var viewPager: ViewPager
    lateinit var customview: View
    lateinit var rootview: View
    internal var bundle = Bundle()
    private var fragmentTransaction: FragmentTransaction? = null
    lateinit var instance: MainActivity
    var pager: ViewPagerAdapter? = null
    /**
     * The bar item last checked by onPageSelected, so that it alone is unchecked when the page
     * changes.
     */
    private var prevMenuItem: MenuItem? = null
    lateinit var ctx: Context
    var number: Phonenumber.PhoneNumber? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Below Honeycomb nothing is inflated here, but onPrepareOptionsMenu inflates the same
        // menu on its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            inflater!!.inflate(R.menu.main, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootview = inflater!!.inflate(R.layout.home_tab, container, false)
        setHasOptionsMenu(true)
        // Throws if the fragment is not attached to an activity when its view is created.
        ctx = activity!!
        tabLayout = rootview.findViewById(R.id.bottom_navigation)
        BottomNavigationViewHelper.removeShiftMode(tabLayout)

        viewPager = rootview.findViewById(R.id.viewpager)
        pager = ViewPagerAdapter(childFragmentManager)
        viewPager.adapter = pager
        // Pages within five positions of the current one stay attached rather than being destroyed
        // and rebuilt on each swipe.
        viewPager.offscreenPageLimit = 5
        pager!!.notifyDataSetChanged()

        applyBottomNavFont()
        tabLayout.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {

                when (item.itemId) {

                    // The menu item at index n must lead to page n, because onPageSelected checks
                    // the item by page position. For example, action_payment must be the fourth
                    // menu item, matching page 3.
                    R.id.action_settings -> viewPager.currentItem = 4
                    R.id.action_dialpad -> viewPager.currentItem = 0
                    R.id.action_contact -> viewPager.currentItem = 1
                    R.id.action_history -> viewPager.currentItem = 2
                    R.id.action_payment -> viewPager.currentItem = 3
                }
                // Returning false leaves the item unchecked here; the pager's onPageSelected
                // callback checks it once the page changes.
                return false
            }

        })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // On the first page change no item has been recorded yet, so item 0 is assumed to
                // be the one checked and is unchecked instead.
                if (prevMenuItem != null) {
                    prevMenuItem!!.isChecked = false
                } else {
                    tabLayout.getMenu().getItem(0).setChecked(false)
                }
                tabLayout.getMenu().getItem(position).setChecked(true)
                prevMenuItem = tabLayout.getMenu().getItem(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}

        })
        return rootview
    }

    fun onBackPressed(): Boolean {
        // The fragment at the current page must be registered with the adapter and must implement
        // OnBackPressListener, or the cast fails.
        val currentFragment = pager!!.getRegisteredFragment(viewPager.currentItem) as OnBackPressListener
        println("currentFragment:$currentFragment")
        return currentFragment.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Both entries are consumed here and only kept visible. Every other item falls through to
        // the default handling.
        if (item!!.itemId == R.id.logout) {
            item.isVisible = true
            return true
        }
        if (item.itemId == R.id.iadd_contact) {
            item.isVisible = true
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The menu is cleared and reinflated so that visibility set for the previous page never
        // carries over.
        menu.clear()
        activity!!.menuInflater.inflate(R.menu.main, menu)
        if (viewPager.currentItem == 0) {
            menu.findItem(R.id.iadd_contact).isVisible = false
            menu.findItem(R.id.logout).isVisible = true
        } else if (viewPager.currentItem == 1) {
            menu.findItem(R.id.iadd_contact).isVisible = true
            menu.findItem(R.id.logout).isVisible = true
        } else {
            // Trace: on page 2 both entries are set, then currentItem is not 3, so the else branch
            // runs and calls super. On page 3 super is not called, and pages 0 and 1 skip it too.
            if (viewPager.currentItem == 2) {

                menu.findItem(R.id.iadd_contact).isVisible = false
                menu.findItem(R.id.logout).isVisible = true
            }
            if (viewPager.currentItem == 3) {

                menu.findItem(R.id.iadd_contact).isVisible = false
                menu.findItem(R.id.logout).isVisible = true
            } else {
                if (viewPager.currentItem == 4) {
                    menu.findItem(R.id.iadd_contact).isVisible = false
                    menu.findItem(R.id.logout).isVisible = true
                }
                super.onPrepareOptionsMenu(menu)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Asks the adapter to refresh its pages each time the fragment resumes.
        pager!!.notifyDataSetChanged()
    }

    /**
     * Finds the menu view among the bar's children and sets the font on each item's small and
     * large label. A new Typeface is loaded from assets for every label.
     */
    private fun applyBottomNavFont() {
        //loop over all menu items of the bottom navigation and set the font on their labels
        for (menuItemIndex in 0 until tabLayout.childCount) {
            val item = tabLayout.getChildAt(menuItemIndex)
            if (item is BottomNavigationMenuView) {
                for (itemIndex in 0 until item.childCount) {
                    val innerItem = item.getChildAt(itemIndex)
                    if (innerItem.findViewById<View>(R.id.smallLabel) is TextView) {
                        (innerItem.findViewById<View>(R.id.smallLabel) as TextView).setTypeface(Typeface.createFromAsset(activity!!.assets, "fonts/OpenSans_Regular.ttf"))
                    }
                    if (innerItem.findViewById<View>(R.id.largeLabel) is TextView) {
                        (innerItem.findViewById<View>(R.id.largeLabel) as TextView).setTypeface(Typeface.createFromAsset(activity!!.assets, "fonts/OpenSans_Regular.ttf"))
                    }
                }
            }
        }
    }

}
