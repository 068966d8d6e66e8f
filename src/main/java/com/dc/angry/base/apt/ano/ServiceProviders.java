/*
 * Lets one class carry several ServiceProvider entries. Like ServiceProvider, it is kept in the
 * class file but not at run time.
 */
package com.dc.angry.base.apt.ano;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One class providing several service types.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface ServiceProviders {

    ServiceProvider[] value();
}
