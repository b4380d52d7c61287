/*
 * Binds the EditDealer screen's views to its fields and routes the submit button's clicks to
 * submitData. bind looks up each view in the inflated layout, checks its type and stores it on the
 * activity; unbind clears those same fields to null. bind must run after the layout is set and
 * before any field is read; unbind ends that window.
 */
package com.fenbenor.easysim;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import carbon.widget.Button;
import carbon.widget.CheckBox;

import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Each field is bound through findRequiredView and then castView. The quoted description names the
 * field in the error thrown when a view is missing or has the wrong type.
 */
public class EditDealer$$ViewBinder<T extends EditDealer> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws rather than returning null, so a layout that lacks any of these
        // ids fails at bind time. It does not fail later at first use.
        target.etUsername = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etUsername, "field 'etUsername'"), R.id.etUsername, "field 'etUsername'");
        target.etFName = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etFName, "field 'etFName'"), R.id.etFName, "field 'etFName'");
        target.etLName = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etLName, "field 'etLName'"), R.id.etLName, "field 'etLName'");
        target.etEmail = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etEmail, "field 'etEmail'"), R.id.etEmail, "field 'etEmail'");
        target.cbActive = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.cbActive, "field 'cbActive'"), R.id.cbActive, "field 'cbActive'");
        target.etMobile = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etMobile, "field 'etMobile'"), R.id.etMobile, "field 'etMobile'");
        target.etAddress = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etAddress, "field 'etAddress'"), R.id.etAddress, "field 'etAddress'");
        target.cbSVerification = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.cbSVerification, "field 'cbSVerification'"), R.id.cbSVerification, "field 'cbSVerification'");
        target.cbIsPOS = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.cbIsPOS, "field 'cbIsPOS'"), R.id.cbIsPOS, "field 'cbIsPOS'");
        target.etRate = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etRate, "field 'etRate'"), R.id.etRate, "field 'etRate'");
        target.etPassword = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etPassword, "field 'etPassword'"), R.id.etPassword, "field 'etPassword'");
        target.etCPassword = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etCPassword, "field 'etCPassword'"), R.id.etCPassword, "field 'etCPassword'");
        // The submit button is looked up once and used twice. The same view becomes the btnSubmit
        // field and receives the click listener that stands in for the @OnClick annotation on
        // submitData.
        View view = (View) finder.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'submitData'");
        target.btnSubmit = (Button) finder.castView(view, R.id.btnSubmit, "field 'btnSubmit'");
        // The debouncing listener drops a click that comes right after one it has just handled. A
        // quick double tap therefore calls submitData once, not twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.submitData();
            }
        });
        // The agent type spinner and the agent rows are bound like the other views, though
        // EditDealer only reads them when the user is staff.
        target.spAgentType = (Spinner) finder.castView((View) finder.findRequiredView(source, R.id.spAgentType, "field 'spAgentType'"), R.id.spAgentType, "field 'spAgentType'");
        target.llAgentType = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.llAgentType, "field 'llAgentType'"), R.id.llAgentType, "field 'llAgentType'");
        target.etAgentID = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etAgentID, "field 'etAgentID'"), R.id.etAgentID, "field 'etAgentID'");
        target.llAgentID = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.llAgentID, "field 'llAgentID'"), R.id.llAgentID, "field 'llAgentID'");
        target.etMinBalance = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etMinBalance, "field 'etMinBalance'"), R.id.etMinBalance, "field 'etMinBalance'");
        target.etNTCCommission = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etNTCCommission, "field 'etNTCCommission'"), R.id.etNTCCommission, "field 'etNTCCommission'");
        target.etNCellCommission = (MaterialEditText) finder.castView((View) finder.findRequiredView(source, R.id.etNCellCommission, "field 'etNCellCommission'"), R.id.etNCellCommission, "field 'etNCellCommission'");
    }

    /**
     * Nulls every bound field so the activity no longer holds its views. Any field read after this
     * gives null, and the click listener set in bind is not removed here.
     */
    @Override
    public void unbind(T target) {
        // The fields are cleared in the same order they were bound in bind, one assignment for
        // each.
        target.etUsername = null;
        target.etFName = null;
        target.etLName = null;
        target.etEmail = null;
        target.cbActive = null;
        target.etMobile = null;
        target.etAddress = null;
        target.cbSVerification = null;
        target.cbIsPOS = null;
        target.etRate = null;
        target.etPassword = null;
        target.etCPassword = null;
        target.btnSubmit = null;
        target.spAgentType = null;
        target.llAgentType = null;
        target.etAgentID = null;
        target.llAgentID = null;
        target.etMinBalance = null;
        target.etNTCCommission = null;
        target.etNCellCommission = null;
    }
}
