package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Carries no state, so one shared instance is reused. The click goes to the other static dismiss
 * method on EditDealerUpdateCallback.
 */
final class EditDealerAltDismissClick implements MaterialDialog.SingleButtonCallback {
    private static final EditDealerAltDismissClick instance = new EditDealerAltDismissClick();

    private EditDealerAltDismissClick() {}

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return instance;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        EditDealerUpdateCallback.dismissDialogOnClickAlt(materialDialog, dialogAction);
    }
}
