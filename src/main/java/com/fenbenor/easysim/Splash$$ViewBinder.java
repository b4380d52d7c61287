/*
 * Binds the splash screen's version text view into Splash.tvAppVersion, failing with the field
 * name if it is missing, and nulls it on unbind.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife;

public class Splash$$ViewBinder<T extends Splash> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvAppVersion, "field 'tvAppVersion'");
    target.tvAppVersion = finder.castView(view, R.id.tvAppVersion, "field 'tvAppVersion'");
  }

  @Override public void unbind(T target) {
    target.tvAppVersion = null;
  }
}
