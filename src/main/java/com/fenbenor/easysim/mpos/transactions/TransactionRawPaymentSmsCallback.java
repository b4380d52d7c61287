/*
 * Holds a Transaction and a message text captured when the permission request is set up. On grant
 * it sends that text through the raw payment SMS path.
 */
package com.fenbenor.easysim.mpos.transactions;

import com.fenbenor.easysim.AppHelper;

/**
 * Sends the captured text with sendRawPaymentSms once onGranted is called, unlike
 * TransactionPaymentSmsCallback.
 */
final class TransactionRawPaymentSmsCallback implements AppHelper.PermissionCallback {

    /**
     * Both fields are fixed at creation, so a later grant sends exactly the captured text,
     * whatever the screen holds by then.
     */
    private final Transaction transaction;
    private final String text;

    private TransactionRawPaymentSmsCallback(Transaction transaction, String text) {
        this.transaction = transaction;
        this.text = text;
    }

    public static AppHelper.PermissionCallback create(Transaction transaction, String text) {
        return new TransactionRawPaymentSmsCallback(transaction, text);
    }

    @Override
    public void onGranted() {
        transaction.sendRawPaymentSms(text);
    }

}
