/*
 * Binds the Dealer screen's views. bind looks up each required view by id in source and casts it
 * into the matching field of target. It also attaches a debounced click handler on btnAdd that
 * calls openAddDealer. unbind nulls the same nine fields, so the target stops holding its views.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class Dealer$$ViewBinder<T extends Dealer> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is missing, so each of these
    // views must exist in the layout that was set before binding.
    view = finder.findRequiredView(source, R.id.tvShowMessage, "field 'tvShowMessage'");
    target.tvShowMessage = finder.castView(view, R.id.tvShowMessage, "field 'tvShowMessage'");
    view = finder.findRequiredView(source, R.id.llMessage, "field 'llMessage'");
    target.llMessage = finder.castView(view, R.id.llMessage, "field 'llMessage'");
    view = finder.findRequiredView(source, R.id.rvCustomerList, "field 'rvCustomerList'");
    target.rvCustomerList = finder.castView(view, R.id.rvCustomerList, "field 'rvCustomerList'");
    view = finder.findRequiredView(source, R.id.srlSync, "field 'srlSync'");
    target.srlSync = finder.castView(view, R.id.srlSync, "field 'srlSync'");
    // The description names both the field and the click method, since this one view serves both.
    view = finder.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'openAddDealer'");
    target.btnAdd = finder.castView(view, R.id.btnAdd, "field 'btnAdd'");
    // The debouncing base class collapses rapid repeat taps, so one burst of taps gives one
    // openAddDealer call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.openAddDealer();
        }
      });
    view = finder.findRequiredView(source, R.id.etFilter, "field 'etFilter'");
    target.etFilter = finder.castView(view, R.id.etFilter, "field 'etFilter'");
    view = finder.findRequiredView(source, R.id.tvProgressMessage, "field 'tvProgressMessage'");
    target.tvProgressMessage = finder.castView(view, R.id.tvProgressMessage, "field 'tvProgressMessage'");
    view = finder.findRequiredView(source, R.id.pdLoadCustomer, "field 'pdLoadCustomer'");
    target.pdLoadCustomer = finder.castView(view, R.id.pdLoadCustomer, "field 'pdLoadCustomer'");
    view = finder.findRequiredView(source, R.id.llProgress, "field 'llProgress'");
    target.llProgress = finder.castView(view, R.id.llProgress, "field 'llProgress'");
  }

  /**
   * The click listener set in bind stays on the view itself; only the fields are cleared here.
   */
  @Override public void unbind(T target) {
    target.tvShowMessage = null;
    target.llMessage = null;
    target.rvCustomerList = null;
    target.srlSync = null;
    target.btnAdd = null;
    target.etFilter = null;
    target.tvProgressMessage = null;
    target.pdLoadCustomer = null;
    target.llProgress = null;
  }
}
