/*
 * Declares a runtime field annotation checked by NameRule, which reads the regex supplied here.
 */
package com.fenbenor.easysim.customValidationRules;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ValidateUsing(NameRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Name {
    /**
     * This has no default, so every use of the annotation must state the pattern.
     */
    public abstract String allowedNamePattern();
    public abstract String message() default "Enter fullname";
    public abstract int messageResId() default -1;
    public abstract int sequence() default -1;
}
