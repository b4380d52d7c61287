package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Holds no state, so one shared instance is reused. The click goes to the static LoginCallback retry
 * dismiss.
 */
final class LoginRetryDismissClick implements MaterialDialog.SingleButtonCallback {
    private static final LoginRetryDismissClick instance = new LoginRetryDismissClick();

    private LoginRetryDismissClick() {}

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return instance;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        LoginCallback.dismissRetry(materialDialog, dialogAction);
    }
}
