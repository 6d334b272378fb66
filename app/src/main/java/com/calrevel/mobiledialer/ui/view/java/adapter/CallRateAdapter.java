/*
 * Shows call rates in a list and narrows them by country as the user types. The full list passed
 * in stays in rates, while shown is what getCount, getItem and getView read. The filter builds a
 * new list from rates on a worker thread, swaps it into shown on the UI thread, then broadcasts
 * within this app's package whether the result is empty.
 */
package com.calrevel.mobiledialer.ui.view.java.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.ui.view.java.model.RateList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the call-rate list. The filter keeps the rows whose country contains the typed
 * text and tells CallRateList through the callRate.no_record_found broadcast whether any is left
 * (flag "1": none).
 */
public class CallRateAdapter extends ArrayAdapter<RateList> {

    /**
     * Layout id inflated for each new row; getView expects it to hold the three rate TextViews it
     * fills.
     */
    private final int resource;
    private final ArrayList<RateList> rates;
    /**
     * Starts as the same list as rates, so every rate is shown before any filtering; after a
     * filter it is the found list.
     */
    private List<RateList> shown;

    public CallRateAdapter(Context context, int resource, ArrayList<RateList> rates) {
        super(context, resource, rates);
        this.resource = resource;
        this.rates = rates;
        shown = rates;
    }

    @Override
    public int getCount() {
        // Counts the filtered rows rather than the superclass's list, so the list view sees only
        // matches.
        return shown.size();
    }

    @Override
    public RateList getItem(int position) {
        return shown.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; every text field is set below, so nothing from the previous
        // rate remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        RateList rate = getItem(position);
        ((TextView) convertView.findViewById(R.id.txtRateCountry)).setText(rate.getCountryname());
        ((TextView) convertView.findViewById(R.id.txtRateCost)).setText(
                getContext().getString(R.string.rate_cost, rate.getCost(), rate.getCurrency_1()));
        ((TextView) convertView.findViewById(R.id.txtRateConnectCost)).setText(
                getContext().getString(R.string.rate_connect_cost, rate.getConnect_cost(), rate.getCurrency_2()));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * One filter for the adapter, so that its requests run in the order they are typed.
     */
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching ignores case and surrounding spaces, e.g. typing " FR" matches "France"; a
            // blank text is contained in every name, so all rates come back.
            String text = constraint.toString().trim().toLowerCase(Locale.ROOT);
            List<RateList> found = new ArrayList<>();
            // Always searches the full rates list rather than shown, so deleting characters widens
            // the result again.
            for (RateList rate : rates) {
                if (rate.getCountryname().toLowerCase(Locale.ROOT).contains(text)) {
                    found.add(rate);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so replacing shown and notifying here keeps the list and its
            // count in step.
            shown = (List<RateList>) results.values;
            notifyDataSetChanged();
            // The flag is "1" when nothing matched and "0" otherwise; setPackage limits delivery
            // to this app.
            getContext().sendBroadcast(new Intent("com.calrevel.mobiledialer.callRate.no_record_found")
                    .setPackage(getContext().getPackageName())
                    .putExtra("flag", shown.isEmpty() ? "1" : "0"));
        }
    };
}
