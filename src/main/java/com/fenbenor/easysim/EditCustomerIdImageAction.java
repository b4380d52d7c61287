/*
 * Permission callback that has the captured EditCustomer open its ID image chooser once onGranted
 * fires; create is the only way to build one.
 */
package com.fenbenor.easysim;

final class EditCustomerIdImageAction implements AppHelper.PermissionCallback {
    private final EditCustomer editCustomer;

    private EditCustomerIdImageAction(EditCustomer editCustomer) {

        this.editCustomer = editCustomer;
    }

    public static AppHelper.PermissionCallback create(EditCustomer editCustomer) {

        return new EditCustomerIdImageAction(editCustomer);
    }

    @Override
    public void onGranted() {
        editCustomer.openIdImageChooser();
    }
}
