/*
 * A TextView that swaps in the regular Roboto typeface from the app's assets. Every constructor
 * runs the same helper once the superclass is done, so the font applies however the view is
 * created.
 */
package com.fenbenor.easysim.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyRegularFont();
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRegularFont();
    }

    public RobotoTextView(Context context) {
        super(context);
        applyRegularFont();
    }

    /**
     * Does nothing in the layout editor preview, so the preview does not try to load the asset.
     * Otherwise it builds a fresh Typeface from the asset file for each view.
     */
    private void applyRegularFont() {
        if (!isInEditMode()){
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/roboto-regular.ttf");
            setTypeface(tf);
        }
    }
}
