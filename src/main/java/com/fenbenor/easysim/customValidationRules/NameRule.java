/*
 * Checks a String against the regex taken from its Name annotation, passing when any part of the
 * text matches.
 */
package com.fenbenor.easysim.customValidationRules;

import com.mobsandgeeks.saripaar.AnnotationRule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameRule extends AnnotationRule<Name, String>  {

    protected NameRule(Name mRuleAnnotation) {
        super(mRuleAnnotation);
    }

    @Override
    public boolean isValid(String name)
    {
        Pattern pattern;
        Matcher matcher;
        // The pattern is the one the annotation names; find() accepts a match anywhere.
        String ALLOWED_NAME_PATTERN = mRuleAnnotation.allowedNamePattern();
        // The pattern is compiled again on every call; with "[a-z]+", the input "A1b" passes
        // because "b" matches.
        pattern = Pattern.compile(ALLOWED_NAME_PATTERN);
        matcher = pattern.matcher(name);
        return matcher.find();
    }
}
