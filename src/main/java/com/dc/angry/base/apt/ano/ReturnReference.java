package com.dc.angry.base.apt.ano;

import com.dc.angry.base.global.ExternalApiMapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells the bridge which type a method's result is handed over as. "{export=$N}": the exported
 * service type named by the method's N-th argument (counted from 1).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ReturnReference {

    String value() default "";

    class Helper {

        private static final Pattern EXPORT = Pattern.compile("\\{export=\\$(\\d+)}");

        /**
         * Null when the rule is not known.
         */
        public static Type handle(ReturnReference ref, Object[] params) {
            // matches() needs the whole value to be the rule, so the default "" gives null.
            Matcher matcher = EXPORT.matcher(ref.value());
            if (!matcher.matches()) {
                return null;
            }
            // Example: "{export=$2}" reads params[1], which must be a String; $0 or a number past
            // the end of params throws.
            return ExternalApiMapper.get((String) params[Integer.parseInt(matcher.group(1)) - 1]);
        }
    }
}
