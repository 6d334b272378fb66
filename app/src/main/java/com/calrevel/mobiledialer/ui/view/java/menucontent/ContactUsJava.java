/*
 * Shows the contact-us text stored through PrefManager. It reads the value once, when the view is
 * created, so a later change appears only when the view is built again.
 */
package com.calrevel.mobiledialer.ui.view.java.menucontent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrevel.mobiledialer.R;
import com.calrevel.mobiledialer.helper.PrefManager;

/**
 * The contact-us address that MainActivity loads at start (postURLink).
 */
public class ContactUsJava extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootv = inflater.inflate(R.layout.contact_us, container, false);
        ((TextView) rootv.findViewById(R.id.txtContactUs)).setText(new PrefManager(getActivity()).getKey_ContactUs());
        return rootv;
    }
}
