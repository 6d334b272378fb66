package com.calrevel.mobiledialer.ui.view.java.model;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast that replaces the one shown before it instead of queueing behind it.
 */
public class Boast {

    private static Boast shown;
    private final Toast toast;

    private Boast(Toast toast) {
        this.toast = toast;
    }

    public static Boast makeText(Context context, CharSequence text, int duration) {
        return new Boast(Toast.makeText(context, text, duration));
    }

    public void show() {
        if (shown != null) {
            shown.toast.cancel();
        }
        shown = this;
        toast.show();
    }
}
