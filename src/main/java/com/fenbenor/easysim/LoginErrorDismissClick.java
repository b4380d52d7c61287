package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Holds no state, so one shared instance is reused. The click goes to the static LoginCallback error
 * dismiss.
 */
final class LoginErrorDismissClick implements MaterialDialog.SingleButtonCallback {
    private static final LoginErrorDismissClick instance = new LoginErrorDismissClick();

    private LoginErrorDismissClick() {}

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return instance;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        LoginCallback.dismissError(materialDialog, dialogAction);
    }
}
