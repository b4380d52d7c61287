package com.fenbenor.easysim.mpos.transactions;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Stateless singleton; every click goes to Transaction.dismissMaterialDialog with the dialog and
 * the pressed action.
 */
final class TransactionCancelCallback implements MaterialDialog.SingleButtonCallback {

    private static final TransactionCancelCallback INSTANCE = new TransactionCancelCallback();

    private TransactionCancelCallback() {
    }

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(final MaterialDialog dialog, final DialogAction which) {
        Transaction.dismissMaterialDialog(dialog, which);
    }

}
