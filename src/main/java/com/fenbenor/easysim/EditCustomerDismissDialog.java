/*
 * Stateless dialog button callback that routes every click to the static
 * EditCustomer.dismissNoInternetDialog.
 */
package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class EditCustomerDismissDialog implements MaterialDialog.SingleButtonCallback {
    /**
     * The class has no fields, so one eagerly built instance is shared by every caller of
     * getInstance.
     */
    private static final EditCustomerDismissDialog instance = new EditCustomerDismissDialog();

    private EditCustomerDismissDialog() {}

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return instance;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        EditCustomer.dismissNoInternetDialog(materialDialog, dialogAction);
    }
}
