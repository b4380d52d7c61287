/*
 * Permission callback for the add-customer screen: once the requested permission is granted, it
 * tells the stored AddCustomer to open its ID chooser.
 */
package com.fenbenor.easysim;

final class AddCustomerIdChooserAction implements AppHelper.PermissionCallback {
  private final AddCustomer addCustomer;

  private AddCustomerIdChooserAction(AddCustomer addCustomer) {
    this.addCustomer = addCustomer;
  }

  public static AppHelper.PermissionCallback create(AddCustomer addCustomer) {
    return new AddCustomerIdChooserAction(addCustomer);
  }

  @Override
  public void onGranted() {
    addCustomer.launchIdChooser();
  }
}
