package com.calrevel.mobiledialer.ui.view.java.contactsyncdemo.favcontactfragment;

import android.support.v4.app.Fragment;

/**
 * The favourite contacts.
 */
public class FavContacts extends Fragment {
}
