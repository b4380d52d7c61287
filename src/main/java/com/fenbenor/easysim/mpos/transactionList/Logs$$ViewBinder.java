/*
 * Connects the Logs screen's views to the activity's fields and click handlers, and later releases
 * them. bind looks up each view by resource id in the given source through the ButterKnife finder,
 * casts it to the field's declared type and assigns it straight onto the target. Five views also
 * get a debouncing click listener that calls a method on the target. unbind sets every field that
 * bind assigned back to null, so the fields are only usable between a bind and the matching
 * unbind.
 */
package com.fenbenor.easysim.mpos.transactionList;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import carbon.widget.Button;
import carbon.widget.FloatingActionButton;
import carbon.widget.ProgressBar;

import com.fenbenor.easysim.R;
import com.fenbenor.easysim.customViews.ExpandableLayout;
import com.fenbenor.easysim.fonts.RobotoTextView;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * The type parameter lets the same binder serve Logs or any subclass of it. The target's fields
 * are written directly, so they must stay visible to this package.
 */
public class Logs$$ViewBinder<T extends Logs> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails with an error naming the quoted field or method when the id is
   * missing from source, so the layout must contain every id used here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every view is found first and then cast under the same id. The quoted description only feeds
    // the error message if the view is absent or of the wrong type.
    view = finder.findRequiredView(source, R.id.tvShowMessage, "field 'tvShowMessage'");
    target.tvShowMessage = finder.castView(view, R.id.tvShowMessage, "field 'tvShowMessage'");
    view = finder.findRequiredView(source, R.id.llMessage, "field 'llMessage'");
    target.llMessage = finder.castView(view, R.id.llMessage, "field 'llMessage'");
    view = finder.findRequiredView(source, R.id.rvCustomerList, "field 'rvCustomerList'");
    target.rvCustomerList = finder.castView(view, R.id.rvCustomerList, "field 'rvCustomerList'");
    // btnAdd serves both as a field and as a click source, so its description names both and the
    // listener goes on the view just found.
    view = finder.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'gotoTop'");
    target.btnAdd = finder.castView(view, R.id.btnAdd, "field 'btnAdd'");
    // DebouncingOnClickListener ignores a rapid repeat click, so one tap on the button reaches
    // gotoTop only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.gotoTop();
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
    view = finder.findRequiredView(source, R.id.llControls, "field 'llControls'");
    target.llControls = finder.castView(view, R.id.llControls, "field 'llControls'");
    view = finder.findRequiredView(source, R.id.spStatus, "field 'spStatus'");
    target.spStatus = finder.castView(view, R.id.spStatus, "field 'spStatus'");
    view = finder.findRequiredView(source, R.id.spDealer, "field 'spDealer'");
    target.spDealer = finder.castView(view, R.id.spDealer, "field 'spDealer'");
    view = finder.findRequiredView(source, R.id.spActionType, "field 'spActionType'");
    target.spActionType = finder.castView(view, R.id.spActionType, "field 'spActionType'");
    // btnCancel and btnOk follow the same pattern as btnAdd: the field is stored and a debounced
    // click calls flushList or filterList on the target.
    view = finder.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'flushList'");
    target.btnCancel = finder.castView(view, R.id.btnCancel, "field 'btnCancel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.flushList();
        }
      });
    view = finder.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'filterList'");
    target.btnOk = finder.castView(view, R.id.btnOk, "field 'btnOk'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.filterList();
        }
      });
    view = finder.findRequiredView(source, R.id.etSearch, "field 'etSearch'");
    target.etSearch = finder.castView(view, R.id.etSearch, "field 'etSearch'");
    view = finder.findRequiredView(source, R.id.tvFromDate, "field 'tvFromDate'");
    target.tvFromDate = finder.castView(view, R.id.tvFromDate, "field 'tvFromDate'");
    view = finder.findRequiredView(source, R.id.tvToDate, "field 'tvToDate'");
    target.tvToDate = finder.castView(view, R.id.tvToDate, "field 'tvToDate'");
    view = finder.findRequiredView(source, R.id.tvIncome, "field 'tvIncome'");
    target.tvIncome = finder.castView(view, R.id.tvIncome, "field 'tvIncome'");
    view = finder.findRequiredView(source, R.id.tvExpense, "field 'tvExpense'");
    target.tvExpense = finder.castView(view, R.id.tvExpense, "field 'tvExpense'");
    view = finder.findRequiredView(source, R.id.tvProfit, "field 'tvProfit'");
    target.tvProfit = finder.castView(view, R.id.tvProfit, "field 'tvProfit'");
    view = finder.findRequiredView(source, R.id.llIncomeTable, "field 'llIncomeTable'");
    target.llIncomeTable = finder.castView(view, R.id.llIncomeTable, "field 'llIncomeTable'");
    view = finder.findRequiredView(source, R.id.llIncome, "field 'llIncome'");
    target.llIncome = finder.castView(view, R.id.llIncome, "field 'llIncome'");
    view = finder.findRequiredView(source, R.id.llExpense, "field 'llExpense'");
    target.llExpense = finder.castView(view, R.id.llExpense, "field 'llExpense'");
    // The id navigation_view differs in spelling from the field navigationView, which is why the
    // description quotes the field name and not the id.
    view = finder.findRequiredView(source, R.id.navigation_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.navigation_view, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.pdTopProgressBar, "field 'pdTopProgressBar'");
    target.pdTopProgressBar = finder.castView(view, R.id.pdTopProgressBar, "field 'pdTopProgressBar'");
    // llFrom and llTo are looked up only to attach click handlers and are never stored, which is
    // why unbind has no field to clear for them.
    view = finder.findRequiredView(source, R.id.llFrom, "method 'openFromDatePicker'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openFromDatePicker();
        }
      });
    view = finder.findRequiredView(source, R.id.llTo, "method 'openToDatePicker'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openToDatePicker();
        }
      });
  }

  /**
   * Clears the 26 fields that bind assigned, in the same order. The listeners attached in bind are
   * not removed here; only the target's view references are dropped.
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
    target.llControls = null;
    target.spStatus = null;
    target.spDealer = null;
    target.spActionType = null;
    target.btnCancel = null;
    target.btnOk = null;
    target.etSearch = null;
    target.tvFromDate = null;
    target.tvToDate = null;
    target.tvIncome = null;
    target.tvExpense = null;
    target.tvProfit = null;
    target.llIncomeTable = null;
    target.llIncome = null;
    target.llExpense = null;
    target.navigationView = null;
    target.pdTopProgressBar = null;
  }
}
