package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Lambda implementation for the dialog callback inside {@link BaseActivity}
 */
final class ParentDialogCallbackB implements MaterialDialog.SingleButtonCallback {
  
  /**
   * No fields, so one shared instance is reused. It calls the static
   * BaseActivity.requestSmsPermission and therefore needs no activity reference.
   */
  private static final ParentDialogCallbackB INSTANCE = new ParentDialogCallbackB();

  private ParentDialogCallbackB() {
  }
  
  /**
   * Public static method to return the instance of this callback
   */
  public static MaterialDialog.SingleButtonCallback getInstance() {
    return INSTANCE;
  }
  
  /**
   * Logic of lambda implementation
   */
  @Override
  public void onClick(MaterialDialog dialog, DialogAction which) {
    BaseActivity.requestSmsPermission(dialog, which);
  }

}
