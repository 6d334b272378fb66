/*
 * An activity that shows either a country list or a currency list and hands the tapped entry back
 * to the activity that started it. onCreate reads two extras, copies names out of the country and
 * currency records held by GlobalClass into two string lists, and binds one of them through
 * MySpinnerAdapter. The toolbar title set at that point ("Country" or "Currency") is what the
 * click listener later checks to decide which result extras to write, so the title and the bound
 * list must stay in step. The adapter puts a check image on the row whose text equals the passed
 * display value.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.api.GlobalClass
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.models.CountryList
import com.calrevel.mobiledialer.models.CurrencyList

class ListingScreen : AppCompatActivity() {

    private var gc: GlobalClass? = null
    private var ctx: Context? = null
    lateinit var tv:TextView
    lateinit var tool:Toolbar
     private var countrylist_records:ArrayList<CountryList>?=null
    private var currencylist_records:ArrayList<CurrencyList>?=null
   lateinit var displayval:String

    lateinit var cslist:ArrayList<String>
    lateinit var currlist:ArrayList<String>
    lateinit var listing: ListView

    lateinit var whichList:String
    lateinit var code:String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listing_screen)
        tool=findViewById<View>(R.id.toolbar) as Toolbar
        tv= findViewById<View>(R.id.toolbar_text) as TextView
        setSupportActionBar(tool)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        println("Astpp Dialer : Recording oncreate")
        tv.setTextColor(resources.getColor(R.color.recordingandcodec))
        tool.navigationIcon=resources.getDrawable(R.drawable.backarrow)

        tool.setNavigationOnClickListener{
            this@ListingScreen.finish()
        }
        ctx=this@ListingScreen
        gc=GlobalClass.getInstance()

        val intent = intent
        // whichList picks which list to show, and displayval is the entry that gets the check mark
        // when rows are drawn.
        whichList = intent.getStringExtra("Country")
        displayval = intent.getStringExtra("Countrydisplay")
        println("display value country"+displayval)
        countrylist_records= ArrayList()
        currencylist_records= ArrayList()
        cslist= ArrayList()
        currlist= ArrayList()
        listing=findViewById<View>(R.id.spinlist) as ListView
        // If GlobalClass has no country records, cslist stays empty and the list shows no rows.
        if (gc!!.getCountryRecord(ctx) != null) {
            countrylist_records = gc!!.getCountryRecord(ctx)
            // For an empty record list this range is 0..-1, which has no steps, so nothing is
            // added.
            for(i in 0..countrylist_records!!.size-1)
            {
                // cslist keeps the same order as countrylist_records, so a row position also
                // indexes the matching record.
                cslist.add(countrylist_records!!.get(i).value)
            }
        }



        // Same copy as for countries, taking currencyName from each currency record into currlist.
        if (gc!!.getCurrencyRecord(ctx) != null) {
            currencylist_records = gc!!.getCurrencyRecord(ctx)
            for(i in 0..currencylist_records!!.size-1)
            {
                currlist.add(currencylist_records!!.get(i).currencyName)

            }}


        // "0" lists countries, anything else lists currencies
        if(whichList=="0")
        {
            val adapter = MySpinnerAdapter(
                this,
                R.layout.country_list_item, cslist
            )
            listing.adapter = adapter
            tv.text="Country"
        }
        else
        {
            val adapter = MySpinnerAdapter(
                this,
                R.layout.country_list_item, currlist
            )
            listing.adapter = adapter
            tv.text="Currency"

        }

        // The tapped row's text and the toolbar title together decide what is returned before the
        // activity finishes.
        listing.onItemClickListener=object : AdapterView.OnItemClickListener{
            override fun onItemClick(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                val selectedItem = parent.getItemAtPosition(position) as String
                // The title is compared, not whichList, so it must match one of the two strings
                // set above.
                if(tv.text.toString()=="Country")
                {
                    // Because cslist was built from countrylist_records in order, position also
                    // finds the record here; for example, tapping the third row (position 2)
                    // returns countrylist_records[2].countrycode.
                    val countrycode=countrylist_records!!.get(position).countrycode

                    val data = Intent()
                    data.putExtra("spinnervalue1", selectedItem)
                    data.putExtra("codevalue",countrycode)
                    // The caller also receives the row index, so it can find the same record in
                    // its own copy of the list.
                    data.putExtra("countryPostion",position)
                    setResult(RESULT_OK, data)
                    data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    data.flags=Intent.FLAG_ACTIVITY_NEW_TASK
                    finish()
                }
                else  if(tv.text.toString()=="Currency"){

                    val data = Intent()
                    // Only the currency name is returned, under a different key from the country
                    // result, with no code or position.
                    data.putExtra("spinnervalue2", selectedItem)
                    setResult(RESULT_OK, data)
                    data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    data.flags=Intent.FLAG_ACTIVITY_NEW_TASK
                    finish()
                }
            }

        }

    }
    /**
     * Binds a list of strings to rows inflated from country_list_item, with a check image on the
     * row that matches displayval.
     */
    inner class MySpinnerAdapter(
            context: Context, textViewResourceId: Int,
            objects: ArrayList<String>
    ) : ArrayAdapter<String>(
        context,
        textViewResourceId,
        objects
    ) {
        /**
         * items is the same list passed to super, so the count from the base class and the lookups
         * in getView use the same data.
         */
        internal var items: ArrayList<String> = ArrayList()
        internal var pref:PrefManager
        init {
            items = objects
            pref = PrefManager(context)
        }
        override fun getCount(): Int {
            return super.getCount()
        }

        /**
         * A new row is inflated on every call, so the check image starts out in its layout default
         * and is only set for the matching row.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val inflater = context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val myView = inflater.inflate(R.layout.country_list_item,null)
            val txtName = myView.findViewById<View>(R.id.txtCountryList) as TextView
            var iv_check:ImageView= myView.findViewById<View>(R.id.ivAddToFav) as ImageView
            txtName.text = items.get(position)
            // Only the row whose text is displayval gets the check mark.
            if (items.get(position) == displayval) {
                iv_check.setImageResource(R.drawable.check)
            }
            return myView
        }
    }
}
