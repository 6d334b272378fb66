/* Stand-in for the unserved library progress-fab (package com.dmitrymalkovich.android): only the members this app calls. */
package com.dmitrymalkovich.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a floating action button and a progress bar declared inside it, both centred on each
 * other, so the progress ring surrounds the button.
 */
public class ProgressFloatingActionButton extends FrameLayout {

    public ProgressFloatingActionButton(Context context) {
        super(context);
    }

    public ProgressFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Every child, whether inflated or added in code, is centred. */
    @Override public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        FrameLayout.LayoutParams centred = (FrameLayout.LayoutParams) child.getLayoutParams();
        centred.gravity = Gravity.CENTER;
        child.setLayoutParams(centred);
    }
}
