/*
 * MaterialDialog callback that remembers an activity and a permission name, then on click closes
 * the dialog and asks the system for that permission through AppHelper.grantPermissionFromDialog.
 * AppHelper.showPermissionRationale binds it to the OK button, so the system prompt appears only
 * after the user accepts the explanation.
 */
package com.fenbenor.easysim;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class PermissionGrantCallback implements MaterialDialog.SingleButtonCallback {

    private final Activity activity;
    private final String permission;

    private PermissionGrantCallback(Activity activity, String permission){
        this.activity = activity;
        this.permission = permission;
    }

    public static MaterialDialog.SingleButtonCallback create(Activity activity, String permission){
        return new PermissionGrantCallback(activity, permission);
    }

    @Override
    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        AppHelper.grantPermissionFromDialog(activity, permission, materialDialog, dialogAction);
    }
}
