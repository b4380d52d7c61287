/*
 * Declares a field annotation whose rule class DateRule checks String values; it is kept at
 * runtime so the validation library can find it through reflection.
 */
package com.fenbenor.easysim.customValidationRules;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ValidateUsing(DateRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Date {

    public abstract String message() default "Invalid date";
    public abstract int messageResId() default -1;
    public abstract int sequence() default -1;
}
