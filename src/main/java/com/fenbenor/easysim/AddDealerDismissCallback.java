package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Lambda implementation of a dialog button callback from {@link AddDealer}
 */
final class AddDealerDismissCallback implements MaterialDialog.SingleButtonCallback {
  
  /**
   * Stateless, so one shared instance is reused. Unlike AddDealerDialogCallback, it needs no
   * activity because it calls the static AddDealer.dismissNoInternetDialog.
   */
  private static final AddDealerDismissCallback INSTANCE = new AddDealerDismissCallback();

  private AddDealerDismissCallback() {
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
    AddDealer.dismissNoInternetDialog(dialog, which);
  }

}
