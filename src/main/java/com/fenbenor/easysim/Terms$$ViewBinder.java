/*
 * Butter Knife view binder for Terms: bind looks up the four views by id in the inflated layout
 * and stores them in the activity's package-visible fields, and unbind clears them again.
 */
package com.fenbenor.easysim;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import carbon.widget.ProgressBar;

import com.fenbenor.easysim.fonts.RobotoTextView;

// Generated code from Butter Knife. Do not modify!
public class Terms$$ViewBinder<T extends Terms> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView throws if its id is missing from the layout, so the activity's content
   * view must be set before binding.
   */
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
   * Nulling the fields drops the activity's references to its views.
   */
  @Override public void unbind(T target) {
    target.wvAbout = null;
    target.tvProgressMessage = null;
    target.pdLoadCustomer = null;
    target.llProgress = null;
  }
}
