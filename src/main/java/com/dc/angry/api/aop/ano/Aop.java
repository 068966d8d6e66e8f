package com.dc.angry.api.aop.ano;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names, by class name, the handler that wraps a call of the method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Aop {
    // Both values default to the empty string, so a bare @Aop leaves them unset.
    String useString() default "";

    String extra() default "";
}
