package com.calrevel.mobiledialer.ui.view.java.menucontent;

import android.support.v4.app.Fragment;

/**
 * The numbers (DIDs) the user may buy.
 */
public class AvailableDid extends Fragment {
}
