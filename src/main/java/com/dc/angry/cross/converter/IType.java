/*
 * Wraps a reflection Type as a raw class, an array of argument ITypes and the original Type that
 * JSON parsing uses. The from overloads build these wrappers recursively from classes and
 * parameterized types; the two-argument forms replace type variables with arguments taken from a
 * parent IType, while the one-argument forms turn unresolved variables into Object. merge goes the
 * other way, assembling a parameterized type from a raw class and argument ITypes.
 */
package com.dc.angry.cross.converter;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;

/**
 * 对 Java 的 Type 进行封装，提供原始类型与泛型参数信息
 *
 * */
public interface IType {

    Class<?> getRawType();

    /**
     * Empty for plain classes; for parameterized types one entry per actual type argument, in
     * declaration order.
     */
    IType[] getGenericTypes();

    Type getOriType();

    /**
     * True for parameterized and merged types, false for plain classes even when the class itself
     * declares type parameters.
     */
    boolean isGeneric();

    /**
     * Resolves type variables against parentType: a variable whose name matches one of the parent
     * class's type parameters takes the parent's argument at the same index, when the parent has
     * one there.
     */
    static IType from(Type type, IType parentType) {
        if (type instanceof Class) {
            return from((Class)type);
        } else if (type instanceof ParameterizedType) {
            return from((ParameterizedType)type, parentType);
        } else {
            // 泛型出现在父类中
            IType[] parentTypes = parentType.getGenericTypes();
            Class parentClass = parentType.getRawType();
            TypeVariable[] typeVariables = parentClass.getTypeParameters();
            for (int i = 0 ; i < typeVariables.length; i++) {
                TypeVariable typeVariable = typeVariables[i];
                String variableName = typeVariable.getName();
                // TypeVariable.toString gives the variable's name, so the comparison is by name
                // only.
                String typeName = type.toString();
                if (variableName.equals(typeName) && i < parentTypes.length) {
                    return parentTypes[i];
                }
            }

            // Unmatched types fall back to the one-argument form, so an unknown variable becomes
            // Object.
            return from(type);
        }
    }

    /**
     * Without a parent no variable can be resolved, so it becomes Object; a generic array loses
     * its element type and becomes Object[]; a wildcard such as ? extends Number becomes Number.
     */
    static IType from(Type type) {
        if (type instanceof Class) {
            return from((Class)type);
        } else if (type instanceof ParameterizedType) {
            return from((ParameterizedType)type);
        } else if (type instanceof TypeVariable) {
            return from(Object.class);
        } else if (type instanceof GenericArrayType) {
            return from(Object[].class);
        } else if (type instanceof WildcardType){
            Type[] types = ((WildcardType) type).getUpperBounds();
            if (types.length == 1) {
                return from(types[0]);
            }
            return from(Object.class);
        } else {
            // Any other Type implementation is rejected.
            throw new RuntimeException("Impossible type");
        }
    }


    /**
     * Wraps a class with no arguments; getOriType returns the class itself, so JSON parsing sees
     * raw types only.
     */
    static IType from(Class cls) {
        return new IType() {
            @Override
            public Class<?> getRawType() {
                return cls;
            }

            @Override
            public IType[] getGenericTypes() {
                return new IType[0];
            }

            @Override
            public Type getOriType() {
                return cls;
            }

            @Override
            public boolean isGeneric() {
                return false;
            }
        };
    }

    /**
     * Builds a synthetic parameterized type with a null owner: merge(List.class,
     * from(String.class)) gives an IType whose getOriType reports raw type List and argument
     * String.
     */
    static IType merge(Class raw, IType... typeArguments) {
        ParameterizedType pType = new ParameterizedType() {

            @Override
            public Type[] getActualTypeArguments() {
                // Argument types are rebuilt from typeArguments on every call.
                Type[] types = new Type[typeArguments.length];
                for (int i = 0 ; i < typeArguments.length ; i ++) {
                    types[i] = typeArguments[i].getOriType();
                }
                return types;
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };

        return new IType() {
            @Override
            public Class<?> getRawType() {
                return raw;
            }

            @Override
            public IType[] getGenericTypes() {
                return typeArguments;
            }

            @Override
            public Type getOriType() {
                return pType;
            }

            @Override
            public boolean isGeneric() {
                return true;
            }
        };
    }


    /**
     * Arguments are converted once, up front; nested parameterized arguments recurse, and anything
     * else goes through from(Type), so Map<String, T> gets arguments String and Object.
     */
    static IType from(ParameterizedType parameterizedType) {

        Type[] types = parameterizedType.getActualTypeArguments();

        IType[] iTypes = new IType[types.length];

        for (int i = 0 ; i < types.length ; i ++) {
            // Real 泛型
            Type tempType = types[i];
            if (tempType instanceof Class) {
                iTypes[i] = from((Class)tempType);
            } else
            if (tempType instanceof ParameterizedType) {
                // 泛型嵌套
                iTypes[i] = from((ParameterizedType)tempType);
            } else {
                // 本泛型未解析
                iTypes[i] = from(tempType);
            }
        }

        return new IType(){

            @Override
            public Class<?> getRawType() {
                return (Class) parameterizedType.getRawType();
            }

            @Override
            public IType[] getGenericTypes() {
                return iTypes;
            }

            @Override
            public Type getOriType() {
                return parameterizedType;
            }

            @Override
            public boolean isGeneric() {
                return true;
            }
        };
    }


    /**
     * Same as the one-argument form except type variables, including those inside nested
     * arguments, are resolved against iType: List<T> read inside Box<Integer> yields List with
     * argument Integer.
     */
    static IType from(ParameterizedType parameterizedType, IType iType) {
        Type[] types = parameterizedType.getActualTypeArguments();

        IType[] iTypes = new IType[types.length];

        for (int i = 0 ; i < types.length ; i ++) {
            // Real 泛型
            Type tempType = types[i];
            if (tempType instanceof Class) {
                iTypes[i] = from((Class)tempType);
            } else
            if (tempType instanceof ParameterizedType) {
                // 泛型嵌套
                iTypes[i] = from((ParameterizedType)tempType, iType);
            } else {
                // 使用父泛型
                iTypes[i] = from(tempType, iType);
            }
        }

        return new IType(){

            @Override
            public Class<?> getRawType() {
                return (Class) parameterizedType.getRawType();
            }

            @Override
            public IType[] getGenericTypes() {
                return iTypes;
            }

            @Override
            public Type getOriType() {
                return parameterizedType;
            }

            @Override
            public boolean isGeneric() {
                return true;
            }
        };
    }

}
