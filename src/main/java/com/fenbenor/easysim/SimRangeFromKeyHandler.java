/*
 * Key listener that passes every key event, with a captured edit text and list, to the captured
 * SimRange's checkFromKey.
 */
package com.fenbenor.easysim;

import android.view.KeyEvent;
import android.view.View;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

final class SimRangeFromKeyHandler implements View.OnKeyListener {
    private final SimRange range;
    private final MaterialEditText text;
    private final List items;

    private SimRangeFromKeyHandler(SimRange range, MaterialEditText text, List items) {

        this.range = range;
        this.text = text;
        this.items = items;
    }

    public static View.OnKeyListener create(SimRange range, MaterialEditText text, List items) {

        return new SimRangeFromKeyHandler(range, text, items);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {

        // The boolean from checkFromKey is returned unchanged; under View.OnKeyListener, true
        // marks the event consumed and stops further handling, while false lets the view handle it
        // normally.
        return range.checkFromKey(text, items, view, keyCode, event);
    }
}
