/*
 * Validates date text for fields marked with the Date annotation: a regex first checks the shape,
 * then numeric range checks test the month and then the day, and any failure returns false.
 */
package com.fenbenor.easysim.customValidationRules;

import com.mobsandgeeks.saripaar.AnnotationRule;
import com.fenbenor.easysim.AppHelper;
import com.fenbenor.easysim.Utils.AppSettings;

/**
 * Checks a YYYY-MM-DD string. On failure it also hands the reason to AppSettings.setDateError.
 */
public class DateRule extends AnnotationRule<Date, String> {

    protected DateRule(Date mRuleAnnotation) {
        super(mRuleAnnotation);
    }

    @Override
    public boolean isValid(String date)
    {
        // Expected format: YYYY-MM-DD
        if (date.matches("([0-9]{4})-([0-9]{2})-([0-9]{2})")) {
            // The regex has already ensured three all-digit parts, so the split yields exactly
            // three elements and parseInt cannot fail; the year is never range-checked.
            String arr[] =date.split("-");
            String month=arr[1];
            String day=arr[2];
            // For example, a month part of 13 fails this check, while a month part of 05 with a
            // day part of 00 fails the next one.
            if (Integer.parseInt(month)>12 || Integer.parseInt(month)<1) {
                AppSettings.setDateError( "Invalid month");
                AppHelper.logDebug( "Error","Invalid month");
                return false;
            } else if (Integer.parseInt(day)>31 || Integer.parseInt(day)<1) {
                AppSettings.setDateError( "Invalid day");
                AppHelper.logDebug( "Error","Invalid day");
                return false;
            }
        } else {
            AppSettings.setDateError("Invalid date format, should be YYYY-MM-DD");
            return false;
        }
        return true;
    }
}
