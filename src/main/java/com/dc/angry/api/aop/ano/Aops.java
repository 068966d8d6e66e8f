package com.dc.angry.api.aop.ano;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Several handlers for one method, applied in the order given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Aops {
    // Lets one method carry several @Aop, since Aop itself is not repeatable.
    Aop[] value();
}
