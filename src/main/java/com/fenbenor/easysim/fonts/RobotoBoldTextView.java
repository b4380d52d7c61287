/*
 * A TextView that swaps in a bold typeface loaded from the app's assets. All three standard view
 * constructors call the same helper after the superclass has set the view up, so views inflated
 * from XML and views built in code both get the font.
 */
package com.fenbenor.easysim.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoBoldTextView extends TextView {

    public RobotoBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBoldFont();
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBoldFont();
    }

    public RobotoBoldTextView(Context context) {
        super(context);
        applyBoldFont();
    }

    /**
     * Skipped in the layout editor preview, where isInEditMode is true. Each new view creates its
     * own Typeface from the asset file.
     */
    private void applyBoldFont() {
        if (!isInEditMode()){
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/roboto-bold.ttf");
            setTypeface(tf);
        }
    }
}
