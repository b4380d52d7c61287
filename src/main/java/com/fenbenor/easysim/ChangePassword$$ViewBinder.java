/*
 * Binds the three password fields and the submit button of the ChangePassword screen to the target
 * by resource id, and gives the button a debounced click listener that calls submitData. unbind
 * nulls the four fields again.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife;

public class ChangePassword$$ViewBinder<T extends com.fenbenor.easysim.ChangePassword> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // View resource ID search may have returned null, suppress NPE
    @SuppressWarnings("ConstantConditions")
    View view;
    view = finder.findRequiredView(source, R.id.etOPass, "field 'etOPass'");
    target.etOPass = finder.castView(view, R.id.etOPass, "field 'etOPass'");
    view = finder.findRequiredView(source, R.id.etNPass, "field 'etNPass'");
    target.etNPass = finder.castView(view, R.id.etNPass, "field 'etNPass'");
    view = finder.findRequiredView(source, R.id.etCPass, "field 'etCPass'");
    target.etCPass = finder.castView(view, R.id.etCPass, "field 'etCPass'");
    // The same view is both stored in btnSubmit and given the listener; the clicked view is not
    // passed to submitData.
    view = finder.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'submitData'");
    target.btnSubmit = finder.castView(view, R.id.btnSubmit, "field 'btnSubmit'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.submitData(
          );
        }
      });
  }

  @Override public void unbind(T target) {
    target.etOPass = null;
    target.etNPass = null;
    target.etCPass = null;
    target.btnSubmit = null;
  }
}
