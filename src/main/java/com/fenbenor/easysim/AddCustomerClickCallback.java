/*
 * Dialog button callback bound to one AddCustomer; a click hands the dialog and pressed action to
 * that customer's requestSmsPermission, so the SMS permission check starts from the button.
 */
package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class AddCustomerClickCallback implements MaterialDialog.SingleButtonCallback {

    /**
     * Strong reference, so the customer stays reachable for as long as the dialog holds this
     * callback.
     */
    private final AddCustomer customer;

    private AddCustomerClickCallback(AddCustomer customer) {
        this.customer = customer;
    }

    public static MaterialDialog.SingleButtonCallback create(AddCustomer customer) {
        return new AddCustomerClickCallback(customer);
    }

    @Override
    public void onClick(final MaterialDialog materialDialog, final DialogAction dialogAction) {
        customer.requestSmsPermission(materialDialog, dialogAction);
    }
}
