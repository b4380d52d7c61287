/*
 * Permission callback that, once onGranted fires, has the captured EditCustomer save its form and
 * send an SMS through saveFormAndSendSms.
 */
package com.fenbenor.easysim;

final class EditCustomerSaveAction implements AppHelper.PermissionCallback {
    private final EditCustomer editCustomer;

    private EditCustomerSaveAction(EditCustomer editCustomer) {

        this.editCustomer = editCustomer;
    }

    public static AppHelper.PermissionCallback create(EditCustomer editCustomer) {

        return new EditCustomerSaveAction(editCustomer);
    }

    @Override
    public void onGranted() {
        editCustomer.saveFormAndSendSms();
    }
}
