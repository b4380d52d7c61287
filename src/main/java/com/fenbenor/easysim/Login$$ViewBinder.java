/*
 * Connects Login to its inflated views. bind looks up each required view by id, puts it into the
 * target's field and attaches click listeners, and unbind later clears the fields so the activity
 * stops holding those views.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Binds Login's fields by id and wires btnLogin to submitData and tvInquiry to openInquiry.
 */
public class Login$$ViewBinder<T extends Login> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error raised when the id is absent from
    // source.
    view = finder.findRequiredView(source, R.id.etUsername, "field 'etUsername'");
    target.etUsername = finder.castView(view, R.id.etUsername, "field 'etUsername'");
    view = finder.findRequiredView(source, R.id.etPassword, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.etPassword, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'submitData'");
    target.btnLogin = finder.castView(view, R.id.btnLogin, "field 'btnLogin'");
    // Both the field and the listener use the same view, so the btnLogin field and the submitData
    // tap refer to one button.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.submitData();
        }
      });
    // tvInquiry gets a listener but no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tvInquiry, "method 'openInquiry'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.openInquiry();
        }
      });
  }

  @Override public void unbind(T target) {
    target.etUsername = null;
    target.etPassword = null;
    target.btnLogin = null;
  }
}
