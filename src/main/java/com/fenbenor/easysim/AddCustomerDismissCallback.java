package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Shared stateless instance. It forwards the dialog and the pressed action to the static
 * AddCustomer.dismissNoInternetDialog.
 */
final class AddCustomerDismissCallback implements MaterialDialog.SingleButtonCallback {
    private static final AddCustomerDismissCallback instance = new AddCustomerDismissCallback();

    private AddCustomerDismissCallback() {
    }

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return instance;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        AddCustomer.dismissNoInternetDialog(materialDialog, dialogAction);
    }
}
