/*
 * Checks two form validation rules against sample input. Each rule is built from an annotation
 * that is read by reflection off one of this class's own fields, so the rule sees exactly the
 * attributes written on that field, such as the name pattern.
 */
package com.fenbenor.easysim.customValidationRules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the add-customer, add-dealer and inquiry forms rest on, built from their annotations. */
public class FormRulesTest {

    /**
     * These fields are never assigned; they exist only to carry the annotations the rules are
     * built from.
     */
    @Name(allowedNamePattern = "[\\p{L}\\p{M}]+\\s[\\p{L}\\p{M}\\s]+") String fullName;
    @MobileNumber String mobile;

    private <A extends java.lang.annotation.Annotation> A annotation(String field, Class<A> type) throws Exception {
        // A misspelled field name throws NoSuchFieldException, which fails the test.
        return getClass().getDeclaredField(field).getAnnotation(type);
    }

    @Test
    public void nameRuleNeedsAtLeastTwoWordsOfLetters() throws Exception {
        NameRule rule = new NameRule(annotation("fullName", Name.class));
        assertTrue(rule.isValid("Ram Bahadur Thapa"));
        assertTrue(rule.isValid("Sita Rai"));
        assertTrue(rule.isValid("सीता राई")); // letters of any script, as the annotation's pattern says
        assertFalse(rule.isValid("Ram"));
        // Digits fall outside \p{L} and \p{M}, so the pattern rejects the whole value.
        assertFalse(rule.isValid("R4m 5ita"));
        assertFalse(rule.isValid(""));
    }

    @Test
    public void mobileNumberRuleAcceptsNepaliMobilesOrNothing() throws Exception {
        MobileNumberRule rule = new MobileNumberRule(annotation("mobile", MobileNumber.class));
        assertTrue(rule.isValid("9812345678"));
        assertTrue(rule.isValid("9741234567"));
        // An empty mobile passes, while an empty name fails the name rule above.
        assertTrue(rule.isValid(""));
        assertFalse(rule.isValid("9512345678"));
        assertFalse(rule.isValid("98123456"));
        assertFalse(rule.isValid("01-4412345"));
    }
}
