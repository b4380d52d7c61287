package com.fenbenor.easysim.mpos.transactions;

import android.app.Dialog;
import android.view.View;

/**
 * Bound to one dialog; a click passes that dialog and the clicked view to
 * Transaction.dismissDialog.
 */
final class TransactionDismissClickListener implements View.OnClickListener {

    private final Dialog dialog;

    private TransactionDismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(Dialog dialog) {
        return new TransactionDismissClickListener(dialog);
    }

    @Override
    public void onClick(final View v) {
        Transaction.dismissDialog(dialog, v);
    }

}
