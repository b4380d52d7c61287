package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Sends the button press to the captured EditDealer$1 instance. The same dialog and action reach
 * onPositiveClick unchanged.
 */
final class EditDealerSubDialogClick implements MaterialDialog.SingleButtonCallback {
    private final EditDealer$1 editDealer;

    private EditDealerSubDialogClick(EditDealer$1 editDealer) {

        this.editDealer = editDealer;
    }

    public static MaterialDialog.SingleButtonCallback create(EditDealer$1 editDealer) {

        return new EditDealerSubDialogClick(editDealer);
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        editDealer.onPositiveClick(materialDialog, dialogAction);
    }
}
