package com.fenbenor.easysim.mpos.transactionList;

import com.fourmob.datetimepicker.date.DatePickerDialog;

/**
 * Routes the second picker's result to Logs.onToDateSet, passing year, month and day unchanged.
 */
final class LogsSecondDateSetListener implements DatePickerDialog.OnDateSetListener {

    private final Logs logs;

    private LogsSecondDateSetListener(Logs logs) {
        this.logs = logs;
    }

    public static DatePickerDialog.OnDateSetListener create(Logs logs) {
        return new LogsSecondDateSetListener(logs);
    }

    @Override
    public void onDateSet(final DatePickerDialog dialog, final int year, final int monthOfYear, final int dayOfMonth) {
        logs.onToDateSet(dialog, year, monthOfYear, dayOfMonth);
    }

}
