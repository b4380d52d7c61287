/*
 * View click listener bound to one Dialog; AppHelper.showCropDialog attaches it to the Cancel
 * button, so a click closes the crop dialog through AppHelper.dismissDialog.
 */
package com.fenbenor.easysim;

import android.app.Dialog;
import android.view.View;

final class DismissViewClickListener implements View.OnClickListener{

    private final Dialog dialog;

    private DismissViewClickListener(Dialog dialog){
        this.dialog = dialog;
    }

    public static View.OnClickListener create(Dialog dialog){
        return new DismissViewClickListener(dialog);
    }

    @Override
    public void onClick(View v) {
        AppHelper.dismissDialog(dialog, v);
    }
}
