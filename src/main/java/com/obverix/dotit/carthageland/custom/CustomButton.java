/*
 * A Button that replaces its typeface with the Montserrat asset font whenever it is created.
 */
package com.obverix.dotit.carthageland.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button drawn in the app font, assets/fonts/Montserrat-Regular.ttf.
 */
public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
        // Every constructor calls applyFont, so the font applies whether the button is built in
        // code or inflated from XML.
        applyFont();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }

    private void applyFont() {
        // The font file is read from assets on each construction. A missing asset would make
        // createFromAsset fail.
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf");
        setTypeface(myTypeface);
    }
}
