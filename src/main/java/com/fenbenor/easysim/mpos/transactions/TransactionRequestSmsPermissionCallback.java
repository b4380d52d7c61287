/*
 * Dialog button callback that binds one message text to a Transaction. create captures both, and a
 * click forwards the text, the clicked dialog and the pressed action to
 * requestSmsPermissionAndSend.
 */
package com.fenbenor.easysim.mpos.transactions;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Needs one instance per text, unlike the stateless singletons; a click passes the text to
 * requestSmsPermissionAndSend.
 */
final class TransactionRequestSmsPermissionCallback implements MaterialDialog.SingleButtonCallback {

    private final Transaction transaction;
    /**
     * Fixed per instance, so two dialogs that offer different texts each need their own callback.
     */
    private final String text;

    private TransactionRequestSmsPermissionCallback(Transaction transaction, String text) {
        this.transaction = transaction;
        this.text = text;
    }

    public static MaterialDialog.SingleButtonCallback create(Transaction transaction, String text) {
        return new TransactionRequestSmsPermissionCallback(transaction, text);
    }

    /**
     * It does not dismiss the dialog itself; the dialog and action are passed on unchanged.
     */
    @Override
    public void onClick(final MaterialDialog dialog, final DialogAction which) {
        transaction.requestSmsPermissionAndSend(text, dialog, which);
    }

}
