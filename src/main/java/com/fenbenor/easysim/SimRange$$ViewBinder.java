/*
 * Connects the views of a SimRange screen to its fields. bind finds each required view by id in
 * the source, casts it into the matching field of the target and routes clicks on the add button
 * to openAddSimRange. unbind sets the same eight fields back to null.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SimRange$$ViewBinder<T extends com.fenbenor.easysim.SimRange> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup throws when the id is missing from the source. The description string names the
   * field, or the field and method, that the error refers to.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvCustomerList, "field 'rvCustomerList'");
    target.rvCustomerList = finder.castView(view, R.id.rvCustomerList, "field 'rvCustomerList'");
    view = finder.findRequiredView(source, R.id.srlSync, "field 'srlSync'");
    target.srlSync = finder.castView(view, R.id.srlSync, "field 'srlSync'");
    view = finder.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'openAddSimRange'");
    target.btnAdd = finder.castView(view, R.id.btnAdd, "field 'btnAdd'");
    // The debouncing listener ignores clicks that arrive in quick succession, so a rapid double
    // tap does not start two add flows.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.openAddSimRange();
        }
      });
    view = finder.findRequiredView(source, R.id.tvShowMessage, "field 'tvShowMessage'");
    target.tvShowMessage = finder.castView(view, R.id.tvShowMessage, "field 'tvShowMessage'");
    view = finder.findRequiredView(source, R.id.llMessage, "field 'llMessage'");
    target.llMessage = finder.castView(view, R.id.llMessage, "field 'llMessage'");
    view = finder.findRequiredView(source, R.id.tvProgressMessage, "field 'tvProgressMessage'");
    target.tvProgressMessage = finder.castView(view, R.id.tvProgressMessage, "field 'tvProgressMessage'");
    view = finder.findRequiredView(source, R.id.pdLoadCustomer, "field 'pdLoadCustomer'");
    target.pdLoadCustomer = finder.castView(view, R.id.pdLoadCustomer, "field 'pdLoadCustomer'");
    view = finder.findRequiredView(source, R.id.llProgress, "field 'llProgress'");
    target.llProgress = finder.castView(view, R.id.llProgress, "field 'llProgress'");
  }

  /**
   * Only the field references are cleared; the listener set on the add button stays on that view.
   */
  @Override public void unbind(
    T target
  ) {
    target.rvCustomerList = null;
    target.srlSync = null;
    target.btnAdd = null;
    target.tvShowMessage = null;
    target.llMessage = null;
    target.tvProgressMessage = null;
    target.pdLoadCustomer = null;
    target.llProgress = null;
  }
}
