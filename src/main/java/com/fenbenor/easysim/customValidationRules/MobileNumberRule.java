/*
 * Backs the MobileNumber annotation: blank input passes outright, and anything else must satisfy
 * PhoneNumberValidator.
 */
package com.fenbenor.easysim.customValidationRules;

import com.mobsandgeeks.saripaar.AnnotationRule;
import com.fenbenor.easysim.PhoneNumberValidator;

public class MobileNumberRule extends AnnotationRule<MobileNumber, String> {

    PhoneNumberValidator utility = new PhoneNumberValidator();

    protected MobileNumberRule(MobileNumber mRuleAnnotation) {
        super(mRuleAnnotation);

    }

    @Override
    public boolean isValid(String phoneNo)
    {
        boolean valid = false;

        // An empty string counts as valid, which makes the field optional; non-empty text is valid
        // only if the helper created with the rule accepts it.
        if(phoneNo.length() > 0)
        {
            if (utility.isValidPhoneNumber(phoneNo))
            {
                valid = true;
            }
        }
        else
        {
            valid = true;
        }

        return valid;
    }
}
