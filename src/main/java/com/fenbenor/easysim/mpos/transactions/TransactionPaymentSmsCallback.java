/*
 * Wraps a Transaction and a message text as a permission callback: once AppHelper reports the
 * permission granted, the text is passed to Transaction.sendPaymentSms. Instances come only from
 * create.
 */
package com.fenbenor.easysim.mpos.transactions;

import com.fenbenor.easysim.AppHelper;

final class TransactionPaymentSmsCallback implements AppHelper.PermissionCallback {

    private final Transaction transaction;
    private final String text;

    private TransactionPaymentSmsCallback(Transaction transaction, String text) {
        this.transaction = transaction;
        this.text = text;
    }

    public static AppHelper.PermissionCallback create(Transaction transaction, String text) {
        return new TransactionPaymentSmsCallback(transaction, text);
    }

    @Override
    public void onGranted() {
        transaction.sendPaymentSms(text);
    }

}
