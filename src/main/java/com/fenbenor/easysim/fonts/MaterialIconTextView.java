package com.fenbenor.easysim.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows its text as Material icon glyphs from the asset icon font.
 */
public class MaterialIconTextView extends TextView {

    public MaterialIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()){
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/materialicons-regular.ttf"));
        }
    }
}
