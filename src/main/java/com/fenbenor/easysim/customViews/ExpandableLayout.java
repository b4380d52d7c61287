/*
 * Shows or hides the whole container by switching between VISIBLE and GONE, so a collapsed layout
 * takes no space. Inflating it from XML collapses it at once.
 */
package com.fenbenor.easysim.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Container that shows its children only while expanded. It starts collapsed.
 */
public class ExpandableLayout extends LinearLayout {

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setExpanded(false);
    }

    public void setExpanded(boolean expanded) {
        setVisibility(expanded ? VISIBLE : GONE);
    }

    public void toggleExpansion() {
        // INVISIBLE counts as collapsed, so toggling from it expands.
        setExpanded(getVisibility() != VISIBLE);
    }
}
