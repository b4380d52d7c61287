/*
 * Continuation for AppHelper.requestPermission that runs the bound customer's sendSmsAndSave once
 * onGranted fires, so sending and saving follow a held permission.
 */
package com.fenbenor.easysim;

final class AddCustomerPermissionCallback implements AppHelper.PermissionCallback {

    private final AddCustomer customer;

    private AddCustomerPermissionCallback(AddCustomer customer) {
        this.customer = customer;
    }

    public static AppHelper.PermissionCallback create(AddCustomer customer) {
        return new AddCustomerPermissionCallback(customer);
    }

    @Override
    public void onGranted() {
        customer.sendSmsAndSave();
    }
}
