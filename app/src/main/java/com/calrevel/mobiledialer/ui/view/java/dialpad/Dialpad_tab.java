package com.calrevel.mobiledialer.ui.view.java.dialpad;

import android.support.v4.app.Fragment;

import com.calrevel.mobiledialer.ui.view.java.model.BackPressImpl;
import com.calrevel.mobiledialer.ui.view.java.model.OnBackPressListener;

/**
 * The dialpad tab of the home screen.
 */
public class Dialpad_tab extends Fragment implements OnBackPressListener {

    @Override
    public boolean onBackPressed() {
        return new BackPressImpl(this).onBackPressed();
    }
}
