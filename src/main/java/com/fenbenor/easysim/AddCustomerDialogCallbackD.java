package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Stateless button callback that forwards every click to AddCustomer$2.dismissDialog. One shared
 * instance serves all dialogs.
 */
final class AddCustomerDialogCallbackD implements MaterialDialog.SingleButtonCallback {
  
  private static final AddCustomerDialogCallbackD INSTANCE = new AddCustomerDialogCallbackD();
  
  private AddCustomerDialogCallbackD() {
  }
  
  public static MaterialDialog.SingleButtonCallback getInstance() {
    return INSTANCE;
  }
  @Override
  public void onClick(MaterialDialog dialog, DialogAction which) {
    AddCustomer$2.dismissDialog(dialog, which);
  }
  
}
