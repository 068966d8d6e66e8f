/*
 * Static registry from alias to class; a later map call with the same alias replaces the earlier
 * class.
 */
package com.dc.angry.base.global;

import java.util.HashMap;
import java.util.Map;

public class ExternalApiMapper {

    private static Map<String, Class<?>> engineApiExports = new HashMap<>();

    public static void map(String alias, Class<?> clazz) {
        engineApiExports.put(alias, clazz);
    }

    public static Class<?> get(String alias) {
        return engineApiExports.get(alias);
    }

    public static boolean isInternalType(Object lambdaObj) {
        try {
            // Only the first interface of the object's class is checked; a null object also
            // reaches the catch and counts as internal.
            return !isExternalService(lambdaObj.getClass().getInterfaces()[0]);
        } catch (Exception e) {
            // 没有实现任何接口时视为内部类型
            return true;
        }
    }

    public static boolean isExternalService(Class<?> clazz) {
        return engineApiExports.containsValue(clazz);
    }
}
