/*
 * Butter Knife view binder for UserProfile: bind looks up fourteen views by id in the inflated
 * profile layout and casts each to the type of the matching activity field, and unbind clears
 * every one of them. The activity fills these views from the stored user record and its SIM ranges
 * right after binding.
 */
package com.fenbenor.easysim;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.fenbenor.easysim.fonts.RobotoTextView;

// Generated code from Butter Knife. Do not modify!
public class UserProfile$$ViewBinder<T extends UserProfile> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup throws when its id is missing from the layout, and the cast fails if the view's
   * class doesn't fit the field, so renaming an id or changing a widget type in the layout
   * requires the same change here and in the activity.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The toolbar, collapsing toolbar and app bar come first; the collapsing toolbar later
    // receives the user's full name as its title.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.collapsingToolbar, "field 'collapsingToolbar'");
    target.collapsingToolbar = finder.castView(view, R.id.collapsingToolbar, "field 'collapsingToolbar'");
    view = finder.findRequiredView(source, R.id.appBarLayout, "field 'appBarLayout'");
    target.appBarLayout = finder.castView(view, R.id.appBarLayout, "field 'appBarLayout'");
    // The remaining text views hold balances, commissions, contact details and the SIM range
    // summary and count.
    view = finder.findRequiredView(source, R.id.tvMposBalance, "field 'tvMposBalance'");
    target.tvMposBalance = finder.castView(view, R.id.tvMposBalance, "field 'tvMposBalance'");
    view = finder.findRequiredView(source, R.id.tvMinimumBalance, "field 'tvMinimumBalance'");
    target.tvMinimumBalance = finder.castView(view, R.id.tvMinimumBalance, "field 'tvMinimumBalance'");
    view = finder.findRequiredView(source, R.id.tvNtcCommission, "field 'tvNtcCommission'");
    target.tvNtcCommission = finder.castView(view, R.id.tvNtcCommission, "field 'tvNtcCommission'");
    view = finder.findRequiredView(source, R.id.tvNcellCommission, "field 'tvNcellCommission'");
    target.tvNcellCommission = finder.castView(view, R.id.tvNcellCommission, "field 'tvNcellCommission'");
    view = finder.findRequiredView(source, R.id.tvEmail, "field 'tvEmail'");
    target.tvEmail = finder.castView(view, R.id.tvEmail, "field 'tvEmail'");
    view = finder.findRequiredView(source, R.id.tvMobile, "field 'tvMobile'");
    target.tvMobile = finder.castView(view, R.id.tvMobile, "field 'tvMobile'");
    view = finder.findRequiredView(source, R.id.tvAddress, "field 'tvAddress'");
    target.tvAddress = finder.castView(view, R.id.tvAddress, "field 'tvAddress'");
    view = finder.findRequiredView(source, R.id.tvRate, "field 'tvRate'");
    target.tvRate = finder.castView(view, R.id.tvRate, "field 'tvRate'");
    view = finder.findRequiredView(source, R.id.tvDateJoined, "field 'tvDateJoined'");
    target.tvDateJoined = finder.castView(view, R.id.tvDateJoined, "field 'tvDateJoined'");
    view = finder.findRequiredView(source, R.id.tvSimRange, "field 'tvSimRange'");
    target.tvSimRange = finder.castView(view, R.id.tvSimRange, "field 'tvSimRange'");
    view = finder.findRequiredView(source, R.id.tvSimCount, "field 'tvSimCount'");
    target.tvSimCount = finder.castView(view, R.id.tvSimCount, "field 'tvSimCount'");
  }

  /**
   * Setting every field to null lets the views be released along with the layout once the activity
   * no longer needs them.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.collapsingToolbar = null;
    target.appBarLayout = null;
    target.tvMposBalance = null;
    target.tvMinimumBalance = null;
    target.tvNtcCommission = null;
    target.tvNcellCommission = null;
    target.tvEmail = null;
    target.tvMobile = null;
    target.tvAddress = null;
    target.tvRate = null;
    target.tvDateJoined = null;
    target.tvSimRange = null;
    target.tvSimCount = null;
  }
}
