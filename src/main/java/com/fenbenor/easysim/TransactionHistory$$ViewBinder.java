/*
 * Butter Knife view binder for TransactionHistory: bind finds the eight views of the list layout
 * and assigns them to the activity's fields, and unbind sets them all back to null.
 */
package com.fenbenor.easysim;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import carbon.widget.FloatingActionButton;
import carbon.widget.ProgressBar;

import com.fenbenor.easysim.fonts.RobotoTextView;

// Generated code from Butter Knife. Do not modify!
public class TransactionHistory$$ViewBinder<T extends TransactionHistory> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent, and castView throws when a view's type doesn't
   * match its field, so any layout change must keep these ids and types.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The list field is bound to the rvCustomerList id, so this screen relies on that id being
    // present in the layout its activity inflates, R.layout.customer.
    view = finder.findRequiredView(source, R.id.rvCustomerList, "field 'rvTransactionList'");
    target.rvTransactionList = finder.castView(view, R.id.rvCustomerList, "field 'rvTransactionList'");
    view = finder.findRequiredView(source, R.id.srlSync, "field 'srlSync'");
    target.srlSync = finder.castView(view, R.id.srlSync, "field 'srlSync'");
    view = finder.findRequiredView(source, R.id.btnAdd, "field 'btnAdd'");
    target.btnAdd = finder.castView(view, R.id.btnAdd, "field 'btnAdd'");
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
   * Called on unbind so the activity stops holding its views.
   */
  @Override public void unbind(T target) {
    target.rvTransactionList = null;
    target.srlSync = null;
    target.btnAdd = null;
    target.tvShowMessage = null;
    target.llMessage = null;
    target.tvProgressMessage = null;
    target.pdLoadCustomer = null;
    target.llProgress = null;
  }
}
