/*
 * One shared, stateless callback that closes a MaterialDialog through
 * AppHelper.dismissMaterialDialog. AppHelper.showNetworkError attaches it to the OK button, and
 * because it keeps no state, the one instance can serve any number of dialogs.
 */
package com.fenbenor.easysim;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class DialogDismissCallback implements MaterialDialog.SingleButtonCallback {
    private static final DialogDismissCallback INSTANCE = new DialogDismissCallback();

    private DialogDismissCallback() {
    }

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return INSTANCE;
    }


    @Override
    public void onClick(final MaterialDialog materialDialog, final DialogAction dialogAction) {
         AppHelper.dismissMaterialDialog(materialDialog, dialogAction);
    }
}
