/*
 * Field annotation that makes Saripaar check the field with OptionalEmailRule. It is kept at
 * runtime because Saripaar reads it by reflection, and it may mark only fields. Any member a use
 * leaves out takes the default shown.
 */
package com.fenbenor.easysim.customValidationRules;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Saripaar runs OptionalEmailRule on the annotated field: empty, or a valid e-mail address.
 */
@ValidateUsing(OptionalEmailRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OptionalEmail {

    public abstract boolean allowLocal() default false;
    public abstract String message() default "Invalid email";
    public abstract int messageResId() default -1;
    public abstract int sequence() default -1;
}
