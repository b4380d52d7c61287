/*
 * Callback receiving an ObservableScrollView's new and previous scroll positions.
 */
package com.fenbenor.easysim.listeners;

import com.fenbenor.easysim.customViews.ObservableScrollView;

public interface ScrollListener {

    public abstract void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);

}
