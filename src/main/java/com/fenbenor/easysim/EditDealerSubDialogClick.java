package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Sends the button press to the captured EditDealerUpdateCallback instance. The same dialog and
 * action reach onPositiveClick unchanged.
 */
final class EditDealerSubDialogClick implements MaterialDialog.SingleButtonCallback {
    private final EditDealerUpdateCallback callback;

    private EditDealerSubDialogClick(EditDealerUpdateCallback callback) {

        this.callback = callback;
    }

    public static MaterialDialog.SingleButtonCallback create(EditDealerUpdateCallback callback) {

        return new EditDealerSubDialogClick(callback);
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        callback.onPositiveClick(materialDialog, dialogAction);
    }
}
