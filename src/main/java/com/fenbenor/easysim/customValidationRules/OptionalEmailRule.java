/*
 * Makes email optional: an empty string passes, and any other text goes to an EmailValidator
 * configured by the annotation's allowLocal flag.
 */
package com.fenbenor.easysim.customValidationRules;

import commons.validator.routines.EmailValidator;

import com.mobsandgeeks.saripaar.AnnotationRule;

public class OptionalEmailRule extends AnnotationRule<OptionalEmail, String> {

    protected OptionalEmailRule(OptionalEmail mRuleAnnotation) {
        super(mRuleAnnotation);
    }

    @Override
    public boolean isValid(String email)
    {
        // Only the exact empty string is exempt; a value made of spaces still goes to the
        // validator.
        if(email.equals(""))
        {
            return true;
        }
        else
        {
            return EmailValidator.getInstance(mRuleAnnotation.allowLocal()).isValid(email);
        }
    }
}
