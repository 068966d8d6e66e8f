package com.dc.angry.base.apt.ano;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as the provider of a service type, optionally under an extra name; the
 * registering Provider$ classes are written from it.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface ServiceProvider {

    // With CLASS retention this is not visible to reflection at run time.
    Class<?> value();

    String extra() default "";
}
