/*
 * Binds the four Settings views from the layout and wires the save button's click to
 * Settings.save. Each lookup fails, naming the field, if the view is missing. unbind nulls the
 * four fields.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class Settings$$ViewBinder<T extends Settings> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rbNep, "field 'rbNep'");
    target.rbNep = finder.castView(view, R.id.rbNep, "field 'rbNep'");
    view = finder.findRequiredView(source, R.id.rbEng, "field 'rbEng'");
    target.rbEng = finder.castView(view, R.id.rbEng, "field 'rbEng'");
    view = finder.findRequiredView(source, R.id.rgLanguage, "field 'rgLanguage'");
    target.rgLanguage = finder.castView(view, R.id.rgLanguage, "field 'rgLanguage'");
    view = finder.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'save'");
    target.btnSave = finder.castView(view, R.id.btnSave, "field 'btnSave'");
    // ButterKnife's DebouncingOnClickListener drops further clicks on debounced views until the
    // main thread runs its posted reset after the first one, so a quick double tap calls save
    // once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.save();
        }
      });
  }

  @Override public void unbind(T target) {
    target.rbNep = null;
    target.rbEng = null;
    target.rgLanguage = null;
    target.btnSave = null;
  }
}
