/*
 * Click listener that passes the captured Dialog and the clicked view to the static
 * SimRange.dismissDialog; each instance is bound to one dialog.
 */
package com.fenbenor.easysim;

import android.app.Dialog;
import android.view.View;

final class SimRangeDialogDismiss implements View.OnClickListener {
    private final Dialog dialog;

    private SimRangeDialogDismiss(Dialog dialog) {

        this.dialog = dialog;
    }

    public static View.OnClickListener create(Dialog dialog) {

        return new SimRangeDialogDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        SimRange.dismissDialog(dialog, view);
    }
}
