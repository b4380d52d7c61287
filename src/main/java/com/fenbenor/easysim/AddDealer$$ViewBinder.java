/*
 * Connects the AddDealer screen's view fields to the inflated layout and later releases them. bind
 * looks up each of the twenty views by resource id, casts it to the declared field type and stores
 * it on the target. It also wires the submit button's click to the activity's submitData method.
 * unbind sets the same twenty fields back to null. bind must run before the activity touches any
 * of these fields, because until then every one of them is null.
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

public class AddDealer$$ViewBinder<T extends AddDealer> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws an exception naming the quoted description when the layout lacks the
   * id, so a layout without any one of these views stops binding at that point instead of leaving
   * a null field behind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.etUsername, "field 'etUsername'");
    target.etUsername = finder.castView(view, R.id.etUsername, "field 'etUsername'");
    view = finder.findRequiredView(source, R.id.etFName, "field 'etFName'");
    target.etFName = finder.castView(view, R.id.etFName, "field 'etFName'");
    view = finder.findRequiredView(source, R.id.etLName, "field 'etLName'");
    target.etLName = finder.castView(view, R.id.etLName, "field 'etLName'");
    view = finder.findRequiredView(source, R.id.etEmail, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.etEmail, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.cbActive, "field 'cbActive'");
    target.cbActive = finder.castView(view, R.id.cbActive, "field 'cbActive'");
    view = finder.findRequiredView(source, R.id.etMobile, "field 'etMobile'");
    target.etMobile = finder.castView(view, R.id.etMobile, "field 'etMobile'");
    view = finder.findRequiredView(source, R.id.etAddress, "field 'etAddress'");
    target.etAddress = finder.castView(view, R.id.etAddress, "field 'etAddress'");
    view = finder.findRequiredView(source, R.id.cbSVerification, "field 'cbSVerification'");
    target.cbSVerification = finder.castView(view, R.id.cbSVerification, "field 'cbSVerification'");
    view = finder.findRequiredView(source, R.id.cbIsPOS, "field 'cbIsPOS'");
    target.cbIsPOS = finder.castView(view, R.id.cbIsPOS, "field 'cbIsPOS'");
    view = finder.findRequiredView(source, R.id.etRate, "field 'etRate'");
    target.etRate = finder.castView(view, R.id.etRate, "field 'etRate'");
    view = finder.findRequiredView(source, R.id.etPassword, "field 'etPassword'");
    target.etPassword = finder.castView(view, R.id.etPassword, "field 'etPassword'");
    view = finder.findRequiredView(source, R.id.etCPassword, "field 'etCPassword'");
    target.etCPassword = finder.castView(view, R.id.etCPassword, "field 'etCPassword'");
    // The description names both a field and a method because this one view backs the btnSubmit
    // field and also the submitData click handler.
    view = finder.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'submitData'");
    target.btnSubmit = finder.castView(view, R.id.btnSubmit, "field 'btnSubmit'");
    // The listener is set on the found view rather than on the cast field; both refer to the same
    // object.
    view.setOnClickListener(new DebouncingOnClickListener() {
      // DebouncingOnClickListener drops clicks that arrive while an earlier click is still being
      // handled, so a fast double tap starts validation only once.
      @Override public void doClick(android.view.View p0) {
        target.submitData();
      }
    });
    view = finder.findRequiredView(source, R.id.spAgentType, "field 'spAgentType'");
    target.spAgentType = finder.castView(view, R.id.spAgentType, "field 'spAgentType'");
    view = finder.findRequiredView(source, R.id.llAgentType, "field 'llAgentType'");
    target.llAgentType = finder.castView(view, R.id.llAgentType, "field 'llAgentType'");
    view = finder.findRequiredView(source, R.id.etAgentID, "field 'etAgentID'");
    target.etAgentID = finder.castView(view, R.id.etAgentID, "field 'etAgentID'");
    view = finder.findRequiredView(source, R.id.llAgentID, "field 'llAgentID'");
    target.llAgentID = finder.castView(view, R.id.llAgentID, "field 'llAgentID'");
    view = finder.findRequiredView(source, R.id.etMinBalance, "field 'etMinBalance'");
    target.etMinBalance = finder.castView(view, R.id.etMinBalance, "field 'etMinBalance'");
    view = finder.findRequiredView(source, R.id.etNTCCommission, "field 'etNTCCommission'");
    target.etNTCCommission = finder.castView(view, R.id.etNTCCommission, "field 'etNTCCommission'");
    view = finder.findRequiredView(source, R.id.etNCellCommission, "field 'etNCellCommission'");
    target.etNCellCommission = finder.castView(view, R.id.etNCellCommission, "field 'etNCellCommission'");
  }

  /**
   * Clears the same fields that bind assigned, dropping the activity's references to the views;
   * the click listener set in bind stays on the button view itself.
   */
  @Override public void unbind(T target) {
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
