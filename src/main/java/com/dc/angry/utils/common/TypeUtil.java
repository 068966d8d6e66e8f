package com.dc.angry.utils.common;

import com.alibaba.fastjson.util.ParameterizedTypeImpl;

import java.lang.reflect.Type;

public final class TypeUtil {

    private TypeUtil() {
    }

    /**
     * The generic type raw&lt;args&gt;, e.g. Map&lt;String, String&gt;, for fastjson to parse into.
     */
    public static Type createPType(Type raw, Type... args) {
        return new ParameterizedTypeImpl(args, null, raw);
    }
}
