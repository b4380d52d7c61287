/*
 * Adapts a BaseActivity's dismissDialog to a MaterialDialog single-button callback, forwarding the
 * clicked dialog and action unchanged.
 */
package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class ParentDialogCallback implements MaterialDialog.SingleButtonCallback {
  
  private final BaseActivity parent;

  private ParentDialogCallback(BaseActivity parent) {
    this.parent = parent;
  }
  
  public static MaterialDialog.SingleButtonCallback create(BaseActivity parent) {
    return new ParentDialogCallback(parent);
  }
  @Override
  public void onClick(MaterialDialog dialog, DialogAction which) {
    // There is no check on which action was pressed, so any button wired to this callback reaches
    // dismissDialog.
    parent.dismissDialog(dialog, which);
  }

}
