/*
 * Connects the AddImage screen's views and click handlers to an AddImage instance. bind looks up
 * each view by resource id through the Finder, casts it to the field's type and stores it on the
 * target. The two image panels and the add button also get debounced click listeners that call
 * back into the target. unbind clears the same nine fields so the target no longer holds the
 * views. bind must run before the target touches any of these fields.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife;

public class AddImage$$ViewBinder<T extends com.fenbenor.easysim.AddImage> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // View resource ID search may have returned null, suppress NPE
    @SuppressWarnings("ConstantConditions")
    View view;
    // Each pair of calls first requires the view, then casts it; the quoted string only labels the
    // error Finder raises when the view is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.ivID, "field 'ivID'");
    target.ivID = finder.castView(view, R.id.ivID, "field 'ivID'");
    view = finder.findRequiredView(source, R.id.ivApp, "field 'ivApp'");
    target.ivApp = finder.castView(view, R.id.ivApp, "field 'ivApp'");
    view = finder.findRequiredView(source, R.id.tvID, "field 'tvID'");
    target.tvID = finder.castView(view, R.id.tvID, "field 'tvID'");
    // llApp and llID share one handler, addImage, which tells them apart by view id; the clicked
    // view is cast to carbon's LinearLayout to match that method's parameter.
    view = finder.findRequiredView(source, R.id.llApp, "field 'llApp' and method 'addImage'");
    target.llApp = finder.castView(view, R.id.llApp, "field 'llApp'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.addImage(
            finder.<carbon.widget.LinearLayout>castParam(p0, "doClick", 0, "addImage", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.llID, "field 'llID' and method 'addImage'");
    target.llID = finder.castView(view, R.id.llID, "field 'llID'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.addImage(
            finder.<carbon.widget.LinearLayout>castParam(p0, "doClick", 0, "addImage", 0)
          );
        }
      });
    // btnAdd's listener ignores the clicked view and calls submitData with no arguments.
    view = finder.findRequiredView(source, R.id.btnAdd, "field 'btnAdd' and method 'submitData'");
    target.btnAdd = finder.castView(view, R.id.btnAdd, "field 'btnAdd'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.submitData(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.svContainer, "field 'svContainer'");
    target.svContainer = finder.castView(view, R.id.svContainer, "field 'svContainer'");
    view = finder.findRequiredView(source, R.id.llremarks, "field 'llremarks'");
    target.llremarks = finder.castView(view, R.id.llremarks, "field 'llremarks'");
    // remarkBorder is stored as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.remarkBorder, "field 'remarkBorder'");
    target.remarkBorder = view;
  }

  /**
   * Nulls exactly the fields bind set; the click listeners stay on the views themselves.
   */
  @Override public void unbind(T target) {
    target.ivID = null;
    target.ivApp = null;
    target.tvID = null;
    target.llApp = null;
    target.llID = null;
    target.btnAdd = null;
    target.svContainer = null;
    target.llremarks = null;
    target.remarkBorder = null;
  }
}
