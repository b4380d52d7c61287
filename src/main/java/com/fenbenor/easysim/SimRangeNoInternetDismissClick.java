package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Holds no state, so one shared instance is reused. The no-internet dialog is closed by a static
 * SimRange method.
 */
final class SimRangeNoInternetDismissClick implements MaterialDialog.SingleButtonCallback {
    private static final SimRangeNoInternetDismissClick instance = new SimRangeNoInternetDismissClick();

    private SimRangeNoInternetDismissClick() {}

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return instance;
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        SimRange.dismissNoInternetDialog(materialDialog, dialogAction);
    }
}
