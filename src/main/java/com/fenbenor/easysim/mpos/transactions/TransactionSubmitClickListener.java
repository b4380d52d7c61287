/*
 * Captures a Transaction, a text, a dialog and three MaterialEditText inputs at creation and
 * forwards them, together with the clicked view, to Transaction.validateAndSubmit on each click.
 * The fields are final, so every click reuses the same inputs and dialog.
 */
package com.fenbenor.easysim.mpos.transactions;

import android.app.Dialog;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;

final class TransactionSubmitClickListener implements View.OnClickListener {

    private final Transaction transaction;
    private final String text;
    private final MaterialEditText firstInput;
    private final Dialog dialog;
    private final MaterialEditText secondInput;
    private final MaterialEditText thirdInput;

    private TransactionSubmitClickListener(Transaction transaction, String text, MaterialEditText firstInput,
                                           Dialog dialog, MaterialEditText secondInput,
                                           MaterialEditText thirdInput) {
        this.transaction = transaction;
        this.text = text;
        this.firstInput = firstInput;
        this.dialog = dialog;
        this.secondInput = secondInput;
        this.thirdInput = thirdInput;
    }

    /**
     * The parameter order differs from the field grouping: the dialog comes between the first and
     * second inputs, and callers must pass arguments in that order.
     */
    public static View.OnClickListener create(Transaction transaction, String text, MaterialEditText firstInput, Dialog dialog,
                                              MaterialEditText secondInput, MaterialEditText thirdInput) {
        return new TransactionSubmitClickListener(transaction, text, firstInput, dialog, secondInput, thirdInput);
    }

    @Override
    public void onClick(final View v) {
        transaction.validateAndSubmit(text, firstInput, dialog, secondInput, thirdInput, v);
    }

}
