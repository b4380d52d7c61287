package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Holds no state, so one shared instance is reused. The SMS permission request is a static
 * SimRange method.
 */
final class SimRangeSmsPermissionClick implements MaterialDialog.SingleButtonCallback {
    private static final SimRangeSmsPermissionClick instance = new SimRangeSmsPermissionClick();

    private SimRangeSmsPermissionClick() {}

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return instance;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        SimRange.requestSmsPermission(materialDialog, dialogAction);
    }
}
