/*
 * Connects the notification screen's tab strip and pager fields to their views by id, casting each
 * to the field's type and failing with the field name when a view is missing. unbind sets both
 * fields back to null.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife;

public class Notification$$ViewBinder<T extends Notification> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tlPendingTitle, "field 'tlPendingTitle'");
    target.tlPendingTitle = finder.castView(view, R.id.tlPendingTitle, "field 'tlPendingTitle'");
    view = finder.findRequiredView(source, R.id.vpPendingContent, "field 'vpPendingContent'");
    target.vpPendingContent = finder.castView(view, R.id.vpPendingContent, "field 'vpPendingContent'");
  }

  @Override public void unbind(T target) {
    target.tlPendingTitle = null;
    target.vpPendingContent = null;
  }
}
