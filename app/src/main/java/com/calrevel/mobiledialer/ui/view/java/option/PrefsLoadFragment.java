package com.calrevel.mobiledialer.ui.view.java.option;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.calrevel.mobiledialer.api.GlobalClass;

/**
 * Loads one settings screen.
 */
public class PrefsLoadFragment extends Fragment {

    public boolean isTablet(Context context) {
        return GlobalClass.getInstance().isTablet(context);
    }
}
