package com.fenbenor.easysim.mpos.transactions;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Stateless, so one shared instance serves every dialog; each click goes to
 * Transaction.dismissErrorDialog.
 */
final class TransactionCloseCallback implements MaterialDialog.SingleButtonCallback {

    private static final TransactionCloseCallback INSTANCE = new TransactionCloseCallback();

    private TransactionCloseCallback() {
    }

    public static MaterialDialog.SingleButtonCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(final MaterialDialog dialog, final DialogAction which) {
        Transaction.dismissErrorDialog(dialog, which);
    }

}
