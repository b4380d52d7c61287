/*
 * Click listener that passes a captured icon view and ExpandableLayout, plus the clicked view, to
 * the captured SimRange's toggleChevron.
 */
package com.fenbenor.easysim;

import android.view.View;

import com.fenbenor.easysim.customViews.ExpandableLayout;
import com.fenbenor.easysim.fonts.MaterialIconTextView;

/**
 * Each instance is bound to one icon and layout pair, so every such pair needs its own listener
 * from create.
 */
final class SimRangeIconClick implements View.OnClickListener {
    private final SimRange range;
    private final MaterialIconTextView icon;
    private final ExpandableLayout layout;

    private SimRangeIconClick(SimRange range, MaterialIconTextView icon, ExpandableLayout layout) {

        this.range = range;
        this.icon = icon;
        this.layout = layout;
    }

    public static View.OnClickListener create(SimRange range, MaterialIconTextView icon, ExpandableLayout layout) {

        return new SimRangeIconClick(range, icon, layout);
    }

    @Override
    public void onClick(View view) {
        range.toggleChevron(icon, layout, view);
    }
}
