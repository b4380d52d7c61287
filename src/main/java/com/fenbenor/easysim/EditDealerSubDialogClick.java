package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Sends the button press to the captured EditDealerUpdateCallback instance. The same dialog and
 * action reach onPositiveClick unchanged.
 */
final class EditDealerSubDialogClick implements MaterialDialog.SingleButtonCallback {
    private final EditDealerUpdateCallback editDealer;

    private EditDealerSubDialogClick(EditDealerUpdateCallback editDealer) {

        this.editDealer = editDealer;
    }

    public static MaterialDialog.SingleButtonCallback create(EditDealerUpdateCallback editDealer) {

        return new EditDealerSubDialogClick(editDealer);
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        editDealer.onPositiveClick(materialDialog, dialogAction);
    }
}
