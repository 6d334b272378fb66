/*
 * Contract for back-press handling; an implementation returns true when it consumed the press.
 */
package com.calrevel.mobiledialer.ui.view.java.model;

public interface OnBackPressListener {
    public boolean onBackPressed();
}
