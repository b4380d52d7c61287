/*
 * Fills the @Bind fields of a ReviewCustomer activity from its layout and clears them again. bind
 * looks up each of nine view ids in source through the ButterKnife Finder, casts each view to its
 * field's type and stores it on the target. A missing id makes findRequiredView fail, and the
 * message names the field. unbind sets the same nine fields back to null.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife;

public class ReviewCustomer$$ViewBinder<T extends ReviewCustomer> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvShowMessage, "field 'tvShowMessage'");
    target.tvShowMessage = finder.castView(view, R.id.tvShowMessage, "field 'tvShowMessage'");
    view = finder.findRequiredView(source, R.id.llMessage, "field 'llMessage'");
    target.llMessage = finder.castView(view, R.id.llMessage, "field 'llMessage'");
    view = finder.findRequiredView(source, R.id.rvCustomerList, "field 'rvCustomerList'");
    target.rvCustomerList = finder.castView(view, R.id.rvCustomerList, "field 'rvCustomerList'");
    view = finder.findRequiredView(source, R.id.btnAdd, "field 'btnAdd'");
    target.btnAdd = finder.castView(view, R.id.btnAdd, "field 'btnAdd'");
    view = finder.findRequiredView(source, R.id.coorMain, "field 'coorMain'");
    target.coorMain = finder.castView(view, R.id.coorMain, "field 'coorMain'");
    view = finder.findRequiredView(source, R.id.navigation_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.navigation_view, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.dlMain, "field 'dlMain'");
    target.dlMain = finder.castView(view, R.id.dlMain, "field 'dlMain'");
    view = finder.findRequiredView(source, R.id.srlSync, "field 'srlSync'");
    target.srlSync = finder.castView(view, R.id.srlSync, "field 'srlSync'");
    // The id pdTopProgressBar fills the field pdNotification, so the layout name and the field
    // name differ here.
    view = finder.findRequiredView(source, R.id.pdTopProgressBar, "field 'pdNotification'");
    target.pdNotification = finder.castView(view, R.id.pdTopProgressBar, "field 'pdNotification'");
  }

  /**
   * Only the field references are cleared; nothing is detached from the view tree.
   */
  @Override public void unbind(T target) {
    target.tvShowMessage = null;
    target.llMessage = null;
    target.rvCustomerList = null;
    target.btnAdd = null;
    target.coorMain = null;
    target.navigationView = null;
    target.dlMain = null;
    target.srlSync = null;
    target.pdNotification = null;
  }
}
