/*
 * Connects each view field of a Dashboard to the view with the matching id under source, and wires
 * three buttons to activity methods. The Dashboard's ButterKnife.bind call is expected to run this
 * after the layout is set, so the fields are filled before anything reads them. Each lookup reuses
 * one local and then casts into the field's declared type. Clicks on btnAdd, btnCancel and btnOk
 * go through debouncing listeners to openAddCustomer, flushList and filterList. unbind later drops
 * the same field references.
 */
package com.fenbenor.easysim;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import carbon.widget.Button;

import com.fenbenor.easysim.customViews.ExpandableLayout;
import com.fenbenor.easysim.customViews.ObservableScrollView;
import com.fenbenor.easysim.fonts.RobotoTextView;

@SuppressWarnings("unchecked")
public class Dashboard$$ViewBinder<T extends Dashboard> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field is filled in two steps: findRequiredView locates the view by id, then castView
   * assigns it to the typed field. The quoted description names the field, so a missing or
   * mistyped view in the layout can be traced to it.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvHCS, "field 'tvHCS'");
    target.tvHCS = finder.castView(view, R.id.tvHCS, "field 'tvHCS'");
    view = finder.findRequiredView(source, R.id.tvSCS, "field 'tvSCS'");
    target.tvSCS = finder.castView(view, R.id.tvSCS, "field 'tvSCS'");
    view = finder.findRequiredView(source, R.id.tvFined, "field 'tvFined'");
    target.tvFined = finder.castView(view, R.id.tvFined, "field 'tvFined'");
    view = finder.findRequiredView(source, R.id.tvDisapproved, "field 'tvDisapproved'");
    target.tvDisapproved = finder.castView(view, R.id.tvDisapproved, "field 'tvDisapproved'");
    view = finder.findRequiredView(source, R.id.tvApproved, "field 'tvApproved'");
    target.tvApproved = finder.castView(view, R.id.tvApproved, "field 'tvApproved'");
    view = finder.findRequiredView(source, R.id.tvActivated, "field 'tvActivated'");
    target.tvActivated = finder.castView(view, R.id.tvActivated, "field 'tvActivated'");
    view = finder.findRequiredView(source, R.id.tvPending, "field 'tvPending'");
    target.tvPending = finder.castView(view, R.id.tvPending, "field 'tvPending'");
    view = finder.findRequiredView(source, R.id.tvTotal, "field 'tvTotal'");
    target.tvTotal = finder.castView(view, R.id.tvTotal, "field 'tvTotal'");
    view = finder.findRequiredView(source, R.id.srlSync, "field 'srlSync'");
    target.srlSync = finder.castView(view, R.id.srlSync, "field 'srlSync'");
    view = finder.findRequiredView(source, R.id.dlMain, "field 'dlMain'");
    target.dlMain = finder.castView(view, R.id.dlMain, "field 'dlMain'");
    // The description names both the field and the click method, because this view is stored in
    // btnAdd and also given a listener.
    view = finder.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'openAddCustomer'");
    target.btnAdd = finder.castView(view, R.id.btnAdd, "field 'btnAdd'");
    // The debouncing listener collapses rapid repeated taps, so one burst of clicks starts the
    // delayed AddCustomer launch once rather than many times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openAddCustomer();
      }
    });
    view = finder.findRequiredView(source, R.id.svContainer, "field 'svContainer'");
    target.svContainer = finder.castView(view, R.id.svContainer, "field 'svContainer'");
    view = finder.findRequiredView(source, R.id.spTelecom, "field 'spTelecom'");
    target.spTelecom = finder.castView(view, R.id.spTelecom, "field 'spTelecom'");
    // btnCancel gets its own listener that resets the filter panel through flushList.
    view = finder.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'flushList'");
    target.btnCancel = finder.castView(view, R.id.btnCancel, "field 'btnCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.flushList();
      }
    });
    // btnOk applies the spinner selections through filterList.
    view = finder.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'filterList'");
    target.btnOk = finder.castView(view, R.id.btnOk, "field 'btnOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.filterList();
      }
    });
    view = finder.findRequiredView(source, R.id.llControls, "field 'llControls'");
    target.llControls = finder.castView(view, R.id.llControls, "field 'llControls'");
    view = finder.findRequiredView(source, R.id.tvUsed, "field 'tvUsed'");
    target.tvUsed = finder.castView(view, R.id.tvUsed, "field 'tvUsed'");
    view = finder.findRequiredView(source, R.id.spDealer, "field 'spDealer'");
    target.spDealer = finder.castView(view, R.id.spDealer, "field 'spDealer'");
  }

  /**
   * Sets to null each field that bind assigned, in the same order, so the activity stops
   * referencing its views. The click listeners attached to the views are left in place.
   */
  @Override public void unbind(T target) {
    target.tvHCS = null;
    target.tvSCS = null;
    target.tvFined = null;
    target.tvDisapproved = null;
    target.tvApproved = null;
    target.tvActivated = null;
    target.tvPending = null;
    target.tvTotal = null;
    target.srlSync = null;
    target.dlMain = null;
    target.btnAdd = null;
    target.svContainer = null;
    target.spTelecom = null;
    target.btnCancel = null;
    target.btnOk = null;
    target.llControls = null;
    target.tvUsed = null;
    target.spDealer = null;
  }
}
