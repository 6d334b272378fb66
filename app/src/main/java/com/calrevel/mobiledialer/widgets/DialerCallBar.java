/*
 * Inflates dialer_call_bar into itself and forwards taps on the plus, dial and delete buttons to
 * an OnDialActionListener; a long press on delete calls deleteAll. Taps made before
 * setOnDialActionListener are ignored.
 */
package com.calrevel.mobiledialer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calrevel.mobiledialer.R;

/**
 * The action bar under the dialpad: call, delete and the other dial actions.
 */
public class DialerCallBar extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    public interface OnDialActionListener {
        void placeCall();

        void placeVideoCall();

        void deleteChar();

        void deleteAll();

        void addPlus();

        void hideLayout();
    }

    private OnDialActionListener actionListener;

    public DialerCallBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view makes the buttons its children, so the findViewById calls below
        // find them.
        LayoutInflater.from(context).inflate(R.layout.dialer_call_bar, this, true);
        findViewById(R.id.plusButton).setOnClickListener(this);
        findViewById(R.id.dialButton).setOnClickListener(this);
        findViewById(R.id.deleteButton).setOnClickListener(this);
        findViewById(R.id.deleteButton).setOnLongClickListener(this);
    }

    public void setOnDialActionListener(OnDialActionListener listener) {
        actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (actionListener == null) {
            return;
        }
        int id = v.getId();
        // placeVideoCall and hideLayout are never called from this view.
        if (id == R.id.dialButton) {
            actionListener.placeCall();
        } else if (id == R.id.deleteButton) {
            actionListener.deleteChar();
        } else if (id == R.id.plusButton) {
            actionListener.addPlus();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (actionListener != null && v.getId() == R.id.deleteButton) {
            actionListener.deleteAll();
            // Returning true consumes the long press, so the click that would delete one character
            // does not follow it.
            return true;
        }
        return false;
    }
}
