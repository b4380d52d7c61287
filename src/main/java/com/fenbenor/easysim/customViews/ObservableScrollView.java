/*
 * Forwards every scroll offset change to one optional listener, passing itself with the new and
 * old offsets. Setting a listener replaces the previous one, and null stops the reports.
 */
package com.fenbenor.easysim.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.fenbenor.easysim.listeners.ScrollListener;

/**
 * ScrollView that reports each scroll position change to its ScrollListener, if one is set.
 */
public class ObservableScrollView extends ScrollView {

    private ScrollListener scrollListener;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // Super runs first, so the view's own scroll handling is done before the listener sees the
        // offsets.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
