/*
 * One shared, stateless MaterialDialog callback, reached through getInstance, that closes the
 * dialog via AppHelper.cancelDialog; AppHelper attaches it as the Cancel button of the permission
 * explanation dialog.
 */
package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class DialogCancelCallback implements MaterialDialog.SingleButtonCallback {
    private static final DialogCancelCallback instance = new DialogCancelCallback();

    private DialogCancelCallback() {
    }

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return instance;
    }


    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        AppHelper.cancelDialog(materialDialog, dialogAction);
    }
}
