package com.calrevel.mobiledialer.ui.view.java;

import android.support.v4.app.Fragment;

import com.calrevel.mobiledialer.ui.view.java.model.BackPressImpl;
import com.calrevel.mobiledialer.ui.view.java.model.OnBackPressListener;

/**
 * The call history tab of the home screen.
 */
public class CallHistory extends Fragment implements OnBackPressListener {

    @Override
    public boolean onBackPressed() {
        return new BackPressImpl(this).onBackPressed();
    }
}
