/*
 * Runnable that calls restoreSmsVerification on the captured EditDealer each time it runs, so that
 * restore can be scheduled as a plain task.
 */
package com.fenbenor.easysim;

final class EditDealerRestoreSmsVerification implements Runnable {
    private final EditDealer editDealer;

    private EditDealerRestoreSmsVerification(EditDealer editDealer) {

        this.editDealer = editDealer;
    }

    public static Runnable create(EditDealer editDealer) {

        return new EditDealerRestoreSmsVerification(editDealer);
    }

    @Override
    public void run() {
        editDealer.restoreSmsVerification();
    }
}
