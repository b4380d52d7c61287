/*
 * Connects the Help screen's four bound fields to views in its layout and clears them again. bind
 * looks up each view by id and casts it to the field's type, failing with the field name in the
 * message when a view is missing. unbind sets every field back to null, so the activity no longer
 * holds the views.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife;

public class Help$$ViewBinder<T extends Help> implements ButterKnife.ViewBinder<T> {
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

  @Override public void unbind(T target) {
    target.wvAbout = null;
    target.tvProgressMessage = null;
    target.pdLoadCustomer = null;
    target.llProgress = null;
  }
}
