/*
 * Permission callback that has the captured EditCustomer open its app image chooser once onGranted
 * fires; create is the only way to build one.
 */
package com.fenbenor.easysim;

final class EditCustomerAppImageAction implements AppHelper.PermissionCallback {
    private final EditCustomer editCustomer;

    private EditCustomerAppImageAction(EditCustomer editCustomer) {

        this.editCustomer = editCustomer;
    }

    public static AppHelper.PermissionCallback create(EditCustomer editCustomer) {

        return new EditCustomerAppImageAction(editCustomer);
    }

    @Override
    public void onGranted() {
        editCustomer.openAppImageChooser();
    }
}
