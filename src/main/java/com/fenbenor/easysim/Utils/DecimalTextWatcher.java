package com.fenbenor.easysim.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps at most the given number of digits after the decimal point in the watched field,
 * dropping any typed beyond it.
 */
public class DecimalTextWatcher implements TextWatcher {

    private final EditText field;
    private final int decimals;

    public DecimalTextWatcher(EditText field, int decimals) {
        this.field = field;
        this.decimals = decimals;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int point = s.toString().indexOf('.');
        if (point >= 0 && s.length() - point - 1 > decimals) {
            s.delete(point + 1 + decimals, s.length());
            field.setSelection(s.length());
        }
    }
}
