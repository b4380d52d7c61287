/*
 * Copies four views of the about layout into the About activity's fields, and clears them again.
 * bind finds each id through the Finder, which fails if the view is absent, then casts it to the
 * field's type.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife;

public class About$$ViewBinder<T extends com.fenbenor.easysim.About> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wvAbout, "field 'wvAbout'");
    target.wvAbout = finder.castView(view, R.id.wvAbout, "field 'wvAbout'");
    view = finder.findRequiredView(source, R.id.tvProgressMessage, "field 'tvProgressMessage'");
    target.tvProgressMessage = finder.castView(view, R.id.tvProgressMessage, "field 'tvProgressMessage'");
    view = finder.findRequiredView(source, R.id.pdLoadCustomer, "field 'pdLoadCustomer'");
    target.pdLoadCustomer = finder.castView(view, R.id.pdLoadCustomer, "field 'pdLoadCustomer'");
    view = finder.findRequiredView(source, R.id.llProgress, "field 'llProgress'");
    target.llProgress = finder.castView(view, R.id.llProgress, "field 'llProgress'");
  }

  /**
   * Nulls the same four fields that bind set, so both methods must list the same fields.
   */
  @Override public void unbind(T target) {
    target.wvAbout = null;
    target.tvProgressMessage = null;
    target.pdLoadCustomer = null;
    target.llProgress = null;
  }
}
