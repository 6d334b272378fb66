package com.calrevel.mobiledialer.ui.view.java.option;

import android.support.v4.app.Fragment;

import com.calrevel.mobiledialer.ui.view.java.model.BackPressImpl;
import com.calrevel.mobiledialer.ui.view.java.model.OnBackPressListener;

/**
 * The options tab of the home screen: the settings headers.
 */
public class MainPrefsFrag extends Fragment implements OnBackPressListener {

    @Override
    public boolean onBackPressed() {
        return new BackPressImpl(this).onBackPressed();
    }
}
