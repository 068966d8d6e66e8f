/*
 * Maps a raw interface type to a function that builds its remote proxy from the full declared type
 * and a remote id. get fixes the id up front, so the caller supplies only the type.
 */
package com.dc.angry.cross.proxy;

import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.cross.converter.IType;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 按接口原始类型登记远程代理的创建方法
 */
public class DefaultProxyFactory {
    private final Map<Type, Func2<Object, IType, Long>> creators = new HashMap<>();

    public void register(Type rawType, Func2<Object, IType, Long> creator) {
        // Registering the same raw type again replaces the earlier creator.
        creators.put(rawType, creator);
    }

    /**
     * @return 以声明类型创建 ref 对应代理的方法
     */
    public Func1<Object, IType> get(Type rawType, Long ref) {
        Func2<Object, IType, Long> creator = creators.get(rawType);
        // The type is checked here, so an unknown type fails at get rather than when the proxy is
        // built.
        if (creator == null) {
            throw new IllegalArgumentException("no remote proxy for " + rawType);
        }
        return type -> creator.call(type, ref);
    }
}
