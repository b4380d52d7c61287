/*
 * Finds each annotated view of a DealerDetails activity by its resource id and stores it in the
 * matching field, then clears the same fields on unbind. The binding covers the dealer's detail
 * text views and also the surrounding layout: the scroll view, the filter field, the app bar, the
 * containers, the coordinator, the navigation view and the drawer. bind has to follow
 * setContentView, because every lookup is required and ButterKnife throws when an id is not in the
 * inflated layout. After unbind the activity holds none of these views.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife;

/**
 * The type parameter lets the same binder fill any subclass of DealerDetails, since the fields are
 * set through the target reference.
 */
public class DealerDetails$$ViewBinder<T extends com.fenbenor.easysim.DealerDetails> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair finds the view, failing with the quoted field name if it is missing, then casts it
    // to the field's declared type; a wrong widget type in the layout fails at the cast.
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.llAmount, "field 'llAmount'");
    target.llAmount = finder.castView(view, R.id.llAmount, "field 'llAmount'");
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
    // From here on the fields are layout containers, not dealer data; DealerDetails' own code
    // never touches them.
    view = finder.findRequiredView(source, R.id.svContainer, "field 'svContainer'");
    target.svContainer = finder.castView(view, R.id.svContainer, "field 'svContainer'");
    view = finder.findRequiredView(source, R.id.etFilter, "field 'etFilter'");
    target.etFilter = finder.castView(view, R.id.etFilter, "field 'etFilter'");
    view = finder.findRequiredView(source, R.id.llAppBar, "field 'llAppBar'");
    target.llAppBar = finder.castView(view, R.id.llAppBar, "field 'llAppBar'");
    view = finder.findRequiredView(source, R.id.flContainer, "field 'flContainer'");
    target.flContainer = finder.castView(view, R.id.flContainer, "field 'flContainer'");
    view = finder.findRequiredView(source, R.id.coorMain, "field 'coorMain'");
    target.coorMain = finder.castView(view, R.id.coorMain, "field 'coorMain'");
    // The resource id navigation_view and the field name navigationView differ, so the message
    // quotes the field name, not the id.
    view = finder.findRequiredView(source, R.id.navigation_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.navigation_view, "field 'navigationView'");
    view = finder.findRequiredView(source, R.id.dlMain, "field 'dlMain'");
    target.dlMain = finder.castView(view, R.id.dlMain, "field 'dlMain'");
    // tvSimCount is bound last, but it is still required like every other view here.
    view = finder.findRequiredView(source, R.id.tvSimCount, "field 'tvSimCount'");
    target.tvSimCount = finder.castView(view, R.id.tvSimCount, "field 'tvSimCount'");
  }

  /**
   * Nulls the same twenty fields that bind set, so the views can be released with the activity.
   */
  @Override public void unbind(T target) {
    target.tvName = null;
    target.llAmount = null;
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
    target.svContainer = null;
    target.etFilter = null;
    target.llAppBar = null;
    target.flContainer = null;
    target.coorMain = null;
    target.navigationView = null;
    target.dlMain = null;
    target.tvSimCount = null;
  }
}
