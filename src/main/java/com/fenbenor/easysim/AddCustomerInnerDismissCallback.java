package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Shared stateless instance. It forwards the click to the static AddCustomer$2.dismissDialog3.
 */
final class AddCustomerInnerDismissCallback implements MaterialDialog.SingleButtonCallback {
    private static final AddCustomerInnerDismissCallback instance = new AddCustomerInnerDismissCallback();

    private AddCustomerInnerDismissCallback() {
    }

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return instance;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        AddCustomer$2.dismissDialog3(materialDialog, dialogAction);
    }
}
