/*
 * Callbacks fired when a view is attached to or detached from a window.
 */
package com.calrevel.mobiledialer.helper;

import android.view.View;

public interface View_OnAttachStateChangeListener {
    public void onViewAttachedToWindow(View v);
    public void onViewDetachedFromWindow(View v);
}
