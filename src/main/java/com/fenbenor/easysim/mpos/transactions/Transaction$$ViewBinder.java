/*
 * Binds a Transaction's list, refresh layout, add button and top progress bar to its fields by
 * view id, with findRequiredView failing when a view is missing; unbind clears the four fields.
 */
package com.fenbenor.easysim.mpos.transactions;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import carbon.widget.FloatingActionButton;
import carbon.widget.ProgressBar;

import com.fenbenor.easysim.R;

public class Transaction$$ViewBinder<T extends Transaction> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.rvCustomerList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.rvCustomerList, "field 'rvCustomerList'"), R.id.rvCustomerList, "field 'rvCustomerList'");
        target.srlSync = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.srlSync, "field 'srlSync'"), R.id.srlSync, "field 'srlSync'");
        target.btnAdd = (FloatingActionButton) finder.castView((View) finder.findRequiredView(source, R.id.btnAdd, "field 'btnAdd'"), R.id.btnAdd, "field 'btnAdd'");
        // The field pdNotification is filled from the view with id pdTopProgressBar, so the field
        // name and the id differ.
        target.pdNotification = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.pdTopProgressBar, "field 'pdNotification'"), R.id.pdTopProgressBar, "field 'pdNotification'");
    }

    @Override
    public void unbind(T target) {
        // Only the target's references are cleared; the views themselves are not touched.
        target.rvCustomerList = null;
        target.srlSync = null;
        target.btnAdd = null;
        target.pdNotification = null;
    }
}
