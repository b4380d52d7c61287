/*
 * Binds a Transaction and a message text to a dialog button callback, so that a click hands the
 * text, the dialog and the pressed action to Transaction.confirmSmsSend. Instances come only from
 * the static create method.
 */
package com.fenbenor.easysim.mpos.transactions;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class TransactionConfirmSmsSendCallback implements MaterialDialog.SingleButtonCallback {

    private final Transaction transaction;
    private final String text;

    private TransactionConfirmSmsSendCallback(Transaction transaction, String text) {
        this.transaction = transaction;
        this.text = text;
    }

    public static MaterialDialog.SingleButtonCallback create(Transaction transaction, String text) {
        return new TransactionConfirmSmsSendCallback(transaction, text);
    }

    @Override
    public void onClick(final MaterialDialog dialog, final DialogAction which) {
        transaction.confirmSmsSend(text, dialog, which);
    }

}
