/*
 * Permission callback that has the captured AddCustomer launch its app chooser once onGranted
 * fires; create is the only way to build one.
 */
package com.fenbenor.easysim;

final class AddCustomerAppChooserAction implements AppHelper.PermissionCallback {
    private final AddCustomer addCustomer;

    private AddCustomerAppChooserAction(AddCustomer addCustomer) {

        this.addCustomer = addCustomer;
    }

    public static AppHelper.PermissionCallback create(AddCustomer addCustomer) {

        return new AddCustomerAppChooserAction(addCustomer);
    }

    @Override
    public void onGranted() {
        addCustomer.launchAppChooser();
    }
}
