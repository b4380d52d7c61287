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
        // find() accepts a match anywhere: "Ab Cd" passes, a single word fails for lack of
        // whitespace.
        String ALLOWED_NAME_PATTERN = "[a-zA-Z]+\\s[a-zA-Z\\s]+";
        pattern = Pattern.compile(ALLOWED_NAME_PATTERN);
        matcher = pattern.matcher(name);
        return matcher.find();
    }
}
