package com.calrevel.mobiledialer.ui.view.java.menucontent;

import android.support.v4.app.Fragment;

/**
 * The contact-us address loaded at start.
 */
public class ContactUsJava extends Fragment {
}
