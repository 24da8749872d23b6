/*
 * An EditText that replaces its typeface with the Montserrat asset font whenever it is created.
 */
package com.obverix.dotit.carthageland.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A EditText drawn in the app font, assets/fonts/Montserrat-Regular.ttf.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
        // Every constructor calls applyFont, so fields built in code and fields inflated from XML
        // get the same font.
        applyFont();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        // The font is loaded from assets again for each field, and a missing file would make
        // createFromAsset fail.
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf");
        setTypeface(myTypeface);
    }
}
