/*
 * Key listener that passes every key event, with a captured edit text and list, to the captured
 * SimRange's checkToKey, built the same way as SimRangeFromKeyHandler.
 */
package com.fenbenor.easysim;

import android.view.KeyEvent;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

final class SimRangeToKeyHandler implements View.OnKeyListener {
    private final SimRange range;
    private final MaterialEditText text;
    private final List items;

    private SimRangeToKeyHandler(SimRange range, MaterialEditText text, List items) {

        this.range = range;
        this.text = text;
        this.items = items;
    }

    public static View.OnKeyListener create(SimRange range, MaterialEditText text, List items) {

        return new SimRangeToKeyHandler(range, text, items);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {

        // The boolean from checkToKey is returned unchanged; under View.OnKeyListener, true
        // consumes the event, while false lets the view process the key normally.
        return range.checkToKey(text, items, view, keyCode, event);
    }
}
