/*
 * Runnable that calls restorePosState on the captured EditDealer each time it runs; create is the
 * only way to build one.
 */
package com.fenbenor.easysim;

final class EditDealerRestorePosState implements Runnable {
    private final EditDealer editDealer;

    private EditDealerRestorePosState(EditDealer editDealer) {

        this.editDealer = editDealer;
    }

    public static Runnable create(EditDealer editDealer) {

        return new EditDealerRestorePosState(editDealer);
    }

    @Override
    public void run() {
        editDealer.restorePosState();
    }
}
