package com.fenbenor.easysim;

/**
 * Permission callback that opens the ID chooser once permission is granted.
 */
final class AddCustomerAction implements AppHelper.PermissionCallback {
  private final AddCustomer addCustomer;

  private AddCustomerAction(AddCustomer addCustomer) {
    this.addCustomer = addCustomer;
  }

  /**
   * Instances are only made through this factory.
   */
  public static AppHelper.PermissionCallback create(AddCustomer addCustomer) {
    return new AddCustomerAction(addCustomer);
  }

  @Override
  public void onGranted() {
    addCustomer.launchIdChooser();
  }
}
