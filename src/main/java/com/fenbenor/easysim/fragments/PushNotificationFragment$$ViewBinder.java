/*
 * Assigns the view with id pdTopProgressBar to the pdNotification field of
 * PushNotificationFragment when bind runs. Unbind sets the field back to null, so the fragment
 * holds no reference to a destroyed view.
 */
package com.fenbenor.easysim.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.fenbenor.easysim.R;

public class PushNotificationFragment$$ViewBinder<T extends com.fenbenor.easysim.fragments.PushNotificationFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * If source has no view with this id, findRequiredView fails and names the field from this text
   * in its error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.pdNotification = finder.castView((View) finder.findRequiredView(source, R.id.pdTopProgressBar, "field 'pdNotification'"), R.id.pdTopProgressBar, "field 'pdNotification'");
  }

  @Override public void unbind(final T target) {
    target.pdNotification = null;
  }
}
