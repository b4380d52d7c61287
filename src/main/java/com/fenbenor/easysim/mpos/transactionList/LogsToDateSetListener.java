/*
 * Adapts the date picker's callback to a Logs screen. create binds one Logs instance, and each
 * date confirmed in a picker that uses it reaches onToDateSet along with the dialog.
 */
package com.fenbenor.easysim.mpos.transactionList;

import com.fourmob.datetimepicker.date.DatePickerDialog;

/**
 * Routes the second picker's result to Logs.onToDateSet, passing year, month and day unchanged.
 */
final class LogsToDateSetListener implements DatePickerDialog.OnDateSetListener {

    private final Logs logs;

    private LogsToDateSetListener(Logs logs) {
        this.logs = logs;
    }

    /**
     * The constructor is private, so instances exist only through this factory.
     */
    public static DatePickerDialog.OnDateSetListener create(Logs logs) {
        return new LogsToDateSetListener(logs);
    }

    @Override
    public void onDateSet(final DatePickerDialog dialog, final int year, final int monthOfYear, final int dayOfMonth) {
        logs.onToDateSet(dialog, year, monthOfYear, dayOfMonth);
    }

}
