package com.calrevel.mobiledialer.ui.view.java.menucontent;

import android.support.v4.app.Fragment;

/**
 * The numbers (DIDs) the user has bought.
 */
public class PurchaseDid extends Fragment {
}
