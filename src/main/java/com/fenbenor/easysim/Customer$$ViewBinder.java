/*
 * Connects the views of a Customer layout to the activity's fields, attaches the add-button click
 * to openAddCustomer, and clears the fields again on unbind. Each lookup goes through
 * ButterKnife's Finder as a required view. The quoted description names the field, and the method
 * where there is one, in the error raised when an id is not found. castView then converts the
 * found View to the field's declared type.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

public class Customer$$ViewBinder<T extends com.fenbenor.easysim.Customer> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvShowMessage, "field 'tvShowMessage'");
    target.tvShowMessage = finder.castView(view, R.id.tvShowMessage, "field 'tvShowMessage'");
    view = finder.findRequiredView(source, R.id.llMessage, "field 'llMessage'");
    target.llMessage = finder.castView(view, R.id.llMessage, "field 'llMessage'");
    view = finder.findRequiredView(source, R.id.rvCustomerList, "field 'rvCustomerList'");
    target.rvCustomerList = finder.castView(view, R.id.rvCustomerList, "field 'rvCustomerList'");
    // One lookup serves both the btnAdd field and its click handler, so the description names
    // both.
    view = finder.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'openAddCustomer'");
    target.btnAdd = finder.castView(view, R.id.btnAdd, "field 'btnAdd'");
    // DebouncingOnClickListener drops clicks that follow too closely, so a quick double tap
    // reaches openAddCustomer once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openAddCustomer();
        }
      });
    view = finder.findRequiredView(source, R.id.srlSync, "field 'srlSync'");
    target.srlSync = finder.castView(view, R.id.srlSync, "field 'srlSync'");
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
   * Only nulls the fields; the click listener set in bind stays on the button view.
   */
  @Override public void unbind(T target) {
    target.tvShowMessage = null;
    target.llMessage = null;
    target.rvCustomerList = null;
    target.btnAdd = null;
    target.srlSync = null;
    target.etFilter = null;
    target.tvProgressMessage = null;
    target.pdLoadCustomer = null;
    target.llProgress = null;
  }
}
