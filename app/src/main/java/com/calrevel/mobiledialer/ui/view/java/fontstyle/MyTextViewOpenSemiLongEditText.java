/*
 * An EditText that loads a font file from the app's assets when it is inflated from XML with
 * attributes.
 */
package com.calrevel.mobiledialer.ui.view.java.fontstyle;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText in the app's OpenSans font.
 */
public class MyTextViewOpenSemiLongEditText extends EditText {

    public MyTextViewOpenSemiLongEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font is read from the assets anew for each instance, not cached here.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans_Regular.ttf"));
    }
}
