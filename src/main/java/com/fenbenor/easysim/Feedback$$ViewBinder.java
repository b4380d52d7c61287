/*
 * Binds the Feedback screen's four text fields and submit button, and sends button clicks to
 * submitData through a debouncing listener. unbind clears the same five fields.
 */
package com.fenbenor.easysim;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import carbon.widget.Button;

import com.rengwuxian.materialedittext.MaterialEditText;

public class Feedback$$ViewBinder<T extends Feedback> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.etName = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etName, "field 'etName'"), R.id.etName, "field 'etName'");
        target.etEmail = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etEmail, "field 'etEmail'"), R.id.etEmail, "field 'etEmail'");
        target.etTitle = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etTitle, "field 'etTitle'"), R.id.etTitle, "field 'etTitle'");
        target.etMessage = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etMessage, "field 'etMessage'"), R.id.etMessage, "field 'etMessage'");
        // One lookup serves both the btnSubmit field and the click listener that calls submitData.
        View view = (View) finder.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'submitData'");
        target.btnSubmit = (Button) finder.castView(view, R.id.btnSubmit, "field 'btnSubmit'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.submitData();
            }
        });
    }

    /**
     * After unbind the fields are null, so using them needs another bind first.
     */
    @Override
    public void unbind(T target) {
        target.etName = null;
        target.etEmail = null;
        target.etTitle = null;
        target.etMessage = null;
        target.btnSubmit = null;
    }
}
