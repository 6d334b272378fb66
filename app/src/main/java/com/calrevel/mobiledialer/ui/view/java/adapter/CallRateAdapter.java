package com.calrevel.mobiledialer.ui.view.java.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.calrevel.mobiledialer.ui.view.java.model.RateList;

import java.util.ArrayList;

/**
 * The rows of the call-rate list.
 */
public class CallRateAdapter extends ArrayAdapter<RateList> {

    public CallRateAdapter(Context context, int resource, ArrayList<RateList> rates) {
        super(context, resource, rates);
    }
}
