/*
 * Dialog button callback that forwards the clicked MaterialDialog and DialogAction to the captured
 * EditCustomer's requestSmsPermission.
 */
package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class EditCustomerDialogClick implements MaterialDialog.SingleButtonCallback {
    private final EditCustomer editCustomer;

    private EditCustomerDialogClick(EditCustomer editCustomer) {

        this.editCustomer = editCustomer;
    }

    public static MaterialDialog.SingleButtonCallback create(EditCustomer editCustomer) {

        return new EditCustomerDialogClick(editCustomer);
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // Both arguments pass through untouched, so requestSmsPermission sees which button was
        // pressed and can act on that same dialog.
        editCustomer.requestSmsPermission(materialDialog, dialogAction);
    }
}
