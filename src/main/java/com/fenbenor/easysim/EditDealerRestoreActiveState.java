/*
 * Runnable that calls restoreActiveState on the captured EditDealer each time it runs, so that
 * restore can be handed off wherever a Runnable is taken.
 */
package com.fenbenor.easysim;

final class EditDealerRestoreActiveState implements Runnable {
    private final EditDealer editDealer;

    private EditDealerRestoreActiveState(EditDealer editDealer) {

        this.editDealer = editDealer;
    }

    public static Runnable create(EditDealer editDealer) {

        return new EditDealerRestoreActiveState(editDealer);
    }

    @Override
    public void run() {
        editDealer.restoreActiveState();
    }
}
