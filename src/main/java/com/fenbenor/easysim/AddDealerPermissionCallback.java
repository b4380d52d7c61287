package com.fenbenor.easysim;

/**
 * Lambda implementation of a {@link AppHelper.PermissionCallback} bound to an {@link AddDealer} activity
 */
final class AddDealerPermissionCallback implements AppHelper.PermissionCallback {
  
  private final AddDealer dealer;

  private AddDealerPermissionCallback(AddDealer dealer) {
    this.dealer = dealer;
  }
  
  /**
   * Public static method to return the handler instance
   */
  public static AppHelper.PermissionCallback create(AddDealer dealer) {
    return new AddDealerPermissionCallback(dealer);
  }

  /**
   * Callback implementation
   */
  @Override
  public void onGranted() {
    // Saving and sending happen only on the granted outcome. Nothing in this class reacts when the
    // permission is refused.
    dealer.saveAndSendDealer();
  }

}
