/*
 * Dialog button callback that passes its captured label, the clicked dialog and the action to the
 * captured SimRange's sendSmsWithPermission.
 */
package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class SimRangeSendSmsClick implements MaterialDialog.SingleButtonCallback {
    private final SimRange range;
    private final String label;

    private SimRangeSendSmsClick(SimRange range, String label) {

        this.range = range;
        this.label = label;
    }

    public static MaterialDialog.SingleButtonCallback create(SimRange range, String label) {

        return new SimRangeSendSmsClick(range, label);
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // The label is fixed when create is called, so each different label needs its own callback
        // instance.
        range.sendSmsWithPermission(label, materialDialog, dialogAction);
    }
}
