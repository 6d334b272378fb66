package com.calrevel.mobiledialer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The action bar under the dialpad: call, delete and the other dial actions.
 */
public class DialerCallBar extends LinearLayout {

    public interface OnDialActionListener {
        void placeCall();

        void placeVideoCall();

        void deleteChar();

        void deleteAll();

        void addPlus();

        void hideLayout();
    }

    public DialerCallBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
