/*
 * A singleton cache of each class's public methods, inherited ones included, built once per class
 * on first request. Callers resolve a method by its bare name.
 */
package com.dc.angry.cross.bean;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按类型缓存其公开方法，方法以名字查找 (不区分重载)
 */
public enum TypeMetadataManager {
    Instance;

    private final Map<Class<?>, TypeMetadata> metadataMap = new ConcurrentHashMap<>();

    public TypeMetadata getTypeMetadata(Class<?> type) {
        // computeIfAbsent builds the metadata at most once per class, even when threads race.
        return metadataMap.computeIfAbsent(type, TypeMetadata::new);
    }

    public static class TypeMetadata {
        private final Class<?> type;
        /**
         * It is filled only in the constructor and read afterwards, so a plain HashMap is used.
         */
        private final Map<String, Method> methods = new HashMap<>();

        TypeMetadata(Class<?> type) {
            this.type = type;
            for (Method method : type.getMethods()) {
                // For overloads, the later method returned by getMethods replaces the earlier one,
                // and that order is unspecified.
                methods.put(method.getName(), method);
            }
        }

        public Method getMethod(String name) throws NoSuchMethodException {
            Method method = methods.get(name);
            if (method == null) {
                // The message names the type and method, such as "java.lang.String.foo".
                throw new NoSuchMethodException(type.getName() + "." + name);
            }
            return method;
        }
    }
}
