package com.fenbenor.easysim;

/**
 * Lambda implementation of a {@link PermissionHelper.PermissionCallback} from {@link AddCustomer$2}
 */
final class AddCustomerTaskHandler implements PermissionHelper.PermissionCallback {
  
  /**
   * This reference lives as long as the callback does, so AddCustomer$2 stays reachable until the
   * callback is released.
   */
  private final AddCustomer$2 addCustomer;

  private AddCustomerTaskHandler(AddCustomer$2 addCustomer) {
    this.addCustomer = addCustomer;
  }
  
  /**
   * Public static method to instantiate the handler
   */
  public static PermissionHelper.PermissionCallback create(AddCustomer$2 addCustomer) {
    return new AddCustomerTaskHandler(addCustomer);
  }

  /**
   * The task implementation
   */
  @Override
  public void onGranted() {
    // Only the granted path is handled; this class takes no action for a refused permission.
    addCustomer.sendSmsAfterPermission();
  }

}
