/*
 * Finds each annotated view of a CustomerDetails activity by its resource id and stores it in the
 * matching field, then clears those fields again on unbind. bind must run after the activity's
 * layout is set, because every lookup is required and ButterKnife throws when a view with that id
 * is absent. unbind sets every reference back to null so the activity no longer holds the views.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife;

public class CustomerDetails$$ViewBinder<T extends com.fenbenor.easysim.CustomerDetails> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of lines first finds the view, throwing if it is missing, then casts it to the
    // field's declared type; the quoted text only names the field in the error message.
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvFaName, "field 'tvFaName'");
    target.tvFaName = finder.castView(view, R.id.tvFaName, "field 'tvFaName'");
    view = finder.findRequiredView(source, R.id.tvGName, "field 'tvGName'");
    target.tvGName = finder.castView(view, R.id.tvGName, "field 'tvGName'");
    view = finder.findRequiredView(source, R.id.tvSerial, "field 'tvSerial'");
    target.tvSerial = finder.castView(view, R.id.tvSerial, "field 'tvSerial'");
    view = finder.findRequiredView(source, R.id.tvMobile, "field 'tvMobile'");
    target.tvMobile = finder.castView(view, R.id.tvMobile, "field 'tvMobile'");
    view = finder.findRequiredView(source, R.id.ivID, "field 'ivID'");
    target.ivID = finder.castView(view, R.id.ivID, "field 'ivID'");
    view = finder.findRequiredView(source, R.id.ivApp, "field 'ivApp'");
    target.ivApp = finder.castView(view, R.id.ivApp, "field 'ivApp'");
    view = finder.findRequiredView(source, R.id.tvDealer, "field 'tvDealer'");
    target.tvDealer = finder.castView(view, R.id.tvDealer, "field 'tvDealer'");
    view = finder.findRequiredView(source, R.id.tvIdNo, "field 'tvIdNo'");
    target.tvIdNo = finder.castView(view, R.id.tvIdNo, "field 'tvIdNo'");
    // The three LinearLayout fields are rows that CustomerDetails shows or hides as a whole, not
    // single text views.
    view = finder.findRequiredView(source, R.id.llSerial, "field 'llSerial'");
    target.llSerial = finder.castView(view, R.id.llSerial, "field 'llSerial'");
    view = finder.findRequiredView(source, R.id.tvDate, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tvDate, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.llDate, "field 'llDate'");
    target.llDate = finder.castView(view, R.id.llDate, "field 'llDate'");
    view = finder.findRequiredView(source, R.id.llImages, "field 'llImages'");
    target.llImages = finder.castView(view, R.id.llImages, "field 'llImages'");
  }

  /**
   * Clears exactly the fields that bind filled, in the same order, so no view reference outlives
   * the binding.
   */
  @Override public void unbind(T target) {
    target.tvName = null;
    target.tvFaName = null;
    target.tvGName = null;
    target.tvSerial = null;
    target.tvMobile = null;
    target.ivID = null;
    target.ivApp = null;
    target.tvDealer = null;
    target.tvIdNo = null;
    target.llSerial = null;
    target.tvDate = null;
    target.llDate = null;
    target.llImages = null;
  }
}
