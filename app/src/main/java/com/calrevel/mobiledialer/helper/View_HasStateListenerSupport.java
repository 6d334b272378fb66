/*
 * Lets an object register and unregister listeners for window attach and detach events.
 */
package com.calrevel.mobiledialer.helper;

public interface View_HasStateListenerSupport {
    public void addOnAttachStateChangeListener(View_OnAttachStateChangeListener listener);
    public void removeOnAttachStateChangeListener(View_OnAttachStateChangeListener listener);
}
