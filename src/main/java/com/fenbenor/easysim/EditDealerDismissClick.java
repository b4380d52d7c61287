package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Carries no state, so one shared instance is reused. The click goes to a static
 * EditDealerUpdateCallback method.
 */
final class EditDealerDismissClick implements MaterialDialog.SingleButtonCallback {
    private static final EditDealerDismissClick instance = new EditDealerDismissClick();

    private EditDealerDismissClick() {}

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return instance;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        EditDealerUpdateCallback.dismissDialogOnClick(materialDialog, dialogAction);
    }
}
