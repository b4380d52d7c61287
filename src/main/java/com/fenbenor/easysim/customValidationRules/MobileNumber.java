/*
 * Declares a runtime field annotation checked by MobileNumberRule, carrying an allowLocal flag
 * alongside the usual message, resource id and sequence settings.
 */
package com.fenbenor.easysim.customValidationRules;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ValidateUsing(MobileNumberRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MobileNumber {

    public abstract boolean allowLocal() default false;
    public abstract String message() default "Invalid mobile number";
    public abstract int messageResId() default -1;
    public abstract int sequence() default -1;
}
