/*
 * Click listener that hands two captured MaterialEditText fields, a Dialog and the clicked view to
 * the captured SimRange's confirmAddRange.
 */
package com.fenbenor.easysim;

import android.app.Dialog;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * The text fields and dialog are fixed at creation, so each listener stays tied to one dialog, and
 * a new dialog needs a new listener from create.
 */
final class SimRangeClickHandler implements View.OnClickListener {
    private final SimRange range;
    private final MaterialEditText firstText;
    private final MaterialEditText secondText;
    private final Dialog dialog;

    private SimRangeClickHandler(SimRange range, MaterialEditText firstText, MaterialEditText secondText, Dialog dialog) {

        this.range = range;
        this.firstText = firstText;
        this.secondText = secondText;
        this.dialog = dialog;
    }

    public static View.OnClickListener create(SimRange range, MaterialEditText firstText, MaterialEditText secondText, Dialog dialog) {

        return new SimRangeClickHandler(range, firstText, secondText, dialog);
    }

    @Override
    public void onClick(View view) {
        range.confirmAddRange(firstText, secondText, dialog, view);
    }
}
