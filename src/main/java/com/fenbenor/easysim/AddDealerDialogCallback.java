package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Lambda dialog button callback bound to an {@link AddDealer} activity
 */
final class AddDealerDialogCallback implements MaterialDialog.SingleButtonCallback {
  
  private final AddDealer dealer;

  /**
   * Holds a strong reference to the activity, so any dialog that keeps this callback also keeps
   * that AddDealer reachable.
   */
  private AddDealerDialogCallback(AddDealer dealer) {
    this.dealer = dealer;
  }
  
  /**
   * Public static method to instantiate callback
   */
  public static MaterialDialog.SingleButtonCallback create(AddDealer dealer) {
    return new AddDealerDialogCallback(dealer);
  }
  
  /**
   * Callback logic
   */
  @Override
  public void onClick(MaterialDialog dialog, DialogAction which) {
    // Dialog and action are passed on unchanged. Deciding which button was pressed is left to
    // requestSmsPermission.
    dealer.requestSmsPermission(dialog, which);
  }

}
