package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Lambda implementation of a dialog button callback from {@link AddCustomer$2}
 */
final class AddCustomerDialogCallbackE implements MaterialDialog.SingleButtonCallback {
  
  /**
   * Holds no state, so one shared instance serves every dialog. getInstance always returns this
   * same object and never creates another.
   */
  private static final AddCustomerDialogCallbackE INSTANCE = new AddCustomerDialogCallbackE();

  private AddCustomerDialogCallbackE() {
  }
  
  /**
   * Public static method to retrieve the instance of this callback
   */
  public static MaterialDialog.SingleButtonCallback getInstance() {
    return INSTANCE;
  }
  
  @Override
  public void onClick(MaterialDialog dialog, DialogAction which) {
    AddCustomer$2.dismissDialog2(dialog, which);
  }

}
