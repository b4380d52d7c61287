package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Lambda implementation of a dialog button callback from {@link AddDealer}
 */
final class AddDealerDialogCallbackD implements MaterialDialog.SingleButtonCallback {
  
  /**
   * Stateless, so one shared instance is reused. Unlike AddDealerDialogCallback, it needs no
   * activity because it calls the static AddDealer.dismissDialog5.
   */
  private static final AddDealerDialogCallbackD INSTANCE = new AddDealerDialogCallbackD();

  private AddDealerDialogCallbackD() {
  }
  
  /**
   * Public static method to produce an instance of this callback
   */
  public static MaterialDialog.SingleButtonCallback getInstance() {
    return INSTANCE;
  }
  
  /**
   * The callback implementation
   */
  @Override
  public void onClick(MaterialDialog dialog, DialogAction which) {
    AddDealer.dismissDialog5(dialog, which);
  }

}
