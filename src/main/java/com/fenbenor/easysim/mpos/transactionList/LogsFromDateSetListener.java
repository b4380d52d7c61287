/*
 * Adapts the date picker's callback to a Logs screen. create wraps one Logs instance, and each
 * date confirmed in a picker that uses it goes, with that dialog, to onFromDateSet.
 */
package com.fenbenor.easysim.mpos.transactionList;

import com.fourmob.datetimepicker.date.DatePickerDialog;

/**
 * Routes the first picker's result to Logs.onFromDateSet, passing year, month and day unchanged.
 */
final class LogsFromDateSetListener implements DatePickerDialog.OnDateSetListener {

    private final Logs logs;

    private LogsFromDateSetListener(Logs logs) {
        this.logs = logs;
    }

    /**
     * The constructor is private, so this is the only way to obtain one.
     */
    public static DatePickerDialog.OnDateSetListener create(Logs logs) {
        return new LogsFromDateSetListener(logs);
    }

    @Override
    public void onDateSet(final DatePickerDialog dialog, final int year, final int monthOfYear, final int dayOfMonth) {
        logs.onFromDateSet(dialog, year, monthOfYear, dayOfMonth);
    }

}
