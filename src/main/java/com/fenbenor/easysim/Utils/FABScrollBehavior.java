/*
 * Hides a floating action button while a nested view scrolls content down and shows it again on an
 * upward scroll, as a CoordinatorLayout behavior. The layout first asks shouldAcceptScroll through
 * onStartNestedScroll. Only an accepted scroll is then reported to onNestedScroll, which passes it
 * to handleNestedScroll.
 */
package com.fenbenor.easysim.Utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FABScrollBehavior extends FloatingActionButton.Behavior {
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {

        return shouldAcceptScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    /**
     * The Context and AttributeSet signature lets CoordinatorLayout build this behavior when a
     * layout names it in XML; both arguments are ignored.
     */
    public FABScrollBehavior(Context context, AttributeSet attrs) {
        super();
    }

    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // The parent's handling runs first; the visibility checks keep hide and show from being
        // called again while the button is already in that state.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Hide the button while scrolling down, show it again when scrolling up
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide();
        } else if (dyConsumed < 0 && child.getVisibility() == View.GONE) {
            child.show();
        }
    }

    /**
     * Equality rather than a bit test, so a scroll reporting both axes at once is declined.
     */
    public boolean shouldAcceptScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical scrolling is handled
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
