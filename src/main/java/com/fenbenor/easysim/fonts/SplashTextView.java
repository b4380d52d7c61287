/*
 * A TextView whose constructors all apply a typeface loaded from the asset "fonts/libel.ttf". The
 * superclass sets the view up first, so the font replaces whatever the XML attributes chose.
 */
package com.fenbenor.easysim.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SplashTextView extends TextView {

    public SplashTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySplashFont();
    }

    public SplashTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySplashFont();
    }

    public SplashTextView(Context context) {
        super(context);
        applySplashFont();
    }

    /**
     * In edit mode, as in a layout preview, the default typeface stays. Outside it, a new Typeface
     * is read from the assets each time a view is constructed.
     */
    private void applySplashFont() {
        if (!isInEditMode()){
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/libel.ttf");
            setTypeface(tf);
        }
    }
}
