/*
 * Converts values crossing to and from the engine into strings and back. toString picks by pass
 * type: BEAN values become JSON, REFERENCE values are registered through nativeRefFunc and sent as
 * a JSON object holding the id, and other values try a preset keyed by declared raw type, then
 * custom converters tested against the runtime class, then a reference if the declared type is an
 * interface, else JSON. toValue mirrors this with presets, then proxies for interfaces, then JSON
 * parsing with the original generic type. The three callbacks must be set before any reference or
 * interface value is converted.
 */
package com.dc.angry.cross.converter;

import com.alibaba.fastjson.JSON;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.base.arch.func.Func3;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.cross.bean.NativeRefObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 类型传递规则：
 *
 *      BEAN => 直接 json 序列化
 *      REFERENCE => 本地引用
 *      其他：
 *          java 基本类型及其包装类，BigInteger/BigDecimal，List，Map => 预置转换器
 *          匹配自定义转换器 => 自定义转换器
 *          interface => reference
 *          其余对象 => bean
 *
 * */
public class DefaultConverter implements IConverter {

    /**
     * Keyed by exact Type, so boxed and primitive forms each need their own entry; a lookup by
     * ArrayList or HashMap misses the List and Map entries.
     */
    private Map<Type, Func1<String, Object>> presetToStringConverters = new HashMap<>();
    // 自定义转换器
    private List<Tuple2<Func1<Boolean, Type>, Func1<String, Object>>> customToStringConverters = new ArrayList<>();

    private Map<Type, Func2<Object, IType, String>> presetToObjectConverter = new HashMap<>();
    private List<Tuple2<Func1<Boolean, Type>, Func2<Object, IType, String>>> customToObjectConverters = new ArrayList<>();

    /**
     * Receives the value with its IType and returns the id placed in NativeRefObject.
     */
    private Func1<Long, Tuple2<IType, Object>> nativeRefFunc;
    /**
     * Optional: toValue skips it when null.
     */
    private Action1<Long> remoteRefAction;
    /**
     * Arguments are the reference id, raw class and full IType; returns the proxy toValue hands
     * back.
     */
    private Func3<Object, Long, Type, IType> proxyFactory;

    public DefaultConverter() {
        Func1<String, Object> bool2String = String::valueOf;
        Func1<String, Object> number2String = String::valueOf;
        // char 以其数值形式传递
        Func1<String, Object> char2String = obj -> String.valueOf(obj instanceof Character ? (int) (Character) obj : (int) obj);

        presetToStringConverters.put(Boolean.class, bool2String);
        presetToStringConverters.put(Boolean.TYPE, bool2String);

        presetToStringConverters.put(Byte.class, number2String);
        presetToStringConverters.put(Byte.TYPE, number2String);

        presetToStringConverters.put(Short.class, number2String);
        presetToStringConverters.put(Short.TYPE, number2String);

        presetToStringConverters.put(Integer.class, number2String);
        presetToStringConverters.put(Integer.TYPE, number2String);

        presetToStringConverters.put(Long.class, number2String);
        presetToStringConverters.put(Long.TYPE, number2String);

        presetToStringConverters.put(Float.class, number2String);
        presetToStringConverters.put(Float.TYPE, number2String);

        presetToStringConverters.put(Double.class, number2String);
        presetToStringConverters.put(Double.TYPE, number2String);

        presetToStringConverters.put(BigInteger.class, number2String);
        presetToStringConverters.put(BigDecimal.class, number2String);

        presetToStringConverters.put(Character.class, char2String);
        presetToStringConverters.put(Character.TYPE, char2String);

        // List and Map values are written as JSON text, unlike the numbers above which become bare
        // strings.
        presetToStringConverters.put(List.class, obj -> JSON.toJSONString(obj));
        presetToStringConverters.put(Map.class, obj -> JSON.toJSONString(obj));


        // Only a case-insensitive "true" gives true; "1" or "yes" give false.
        Func2<Object, IType, String> string2Bool = (iType, json) -> json.equalsIgnoreCase("true");
        // Reverses char2String: "65" parses to 65 and casts to 'A'; text that is not an integer
        // yields the character '0', not code 0.
        Func2<Object, IType, String> string2Char = (iType, json) -> {
            try {
                return (char) Integer.parseInt(json);
            } catch (Exception e) {
                return '0';
            }
        };

        presetToObjectConverter.put(Boolean.class, string2Bool);
        presetToObjectConverter.put(Boolean.TYPE, string2Bool);
        // Number parsers have no fallback, so text such as "abc" throws NumberFormatException out
        // of toValue.
        presetToObjectConverter.put(Byte.class, makeString2Number(Byte::valueOf));
        presetToObjectConverter.put(Byte.TYPE, makeString2Number(Byte::valueOf));
        presetToObjectConverter.put(Short.class, makeString2Number(Short::valueOf));
        presetToObjectConverter.put(Short.TYPE, makeString2Number(Short::valueOf));
        presetToObjectConverter.put(Integer.class, makeString2Number(Integer::valueOf));
        presetToObjectConverter.put(Integer.TYPE, makeString2Number(Integer::valueOf));
        presetToObjectConverter.put(Long.class, makeString2Number(Long::valueOf));
        presetToObjectConverter.put(Long.TYPE, makeString2Number(Long::valueOf));
        presetToObjectConverter.put(Float.class, makeString2Number(Float::valueOf));
        presetToObjectConverter.put(Float.TYPE, makeString2Number(Float::valueOf));
        presetToObjectConverter.put(Double.class, makeString2Number(Double::valueOf));
        presetToObjectConverter.put(Double.TYPE, makeString2Number(Double::valueOf));
        presetToObjectConverter.put(BigInteger.class, makeString2Number(BigInteger::new));
        presetToObjectConverter.put(BigDecimal.class, makeString2Number(BigDecimal::new));
        // Parsing with getOriType keeps the element types, so List<Long> comes back with Long
        // items rather than the parser's defaults.
        presetToObjectConverter.put(List.class, (type, json) -> JSON.parseObject(json, type.getOriType()));
        presetToObjectConverter.put(Map.class, (type, json) -> JSON.parseObject(json, type.getOriType()));
        presetToObjectConverter.put(Character.class, string2Char);
        presetToObjectConverter.put(Character.TYPE, string2Char);
    }

    public void setNativeRefFunc(Func1<Long, Tuple2<IType, Object>> nativeRefFunc) {
        this.nativeRefFunc = nativeRefFunc;
    }

    public void setRemoteRefAction(Action1<Long> remoteRefAction) {
        this.remoteRefAction = remoteRefAction;
    }

    public void setProxyFactory(Func3<Object, Long, Type, IType> proxyFactory) {
        this.proxyFactory = proxyFactory;
    }

    /**
     * Adapts a one-argument parser to the (IType, text) shape by ignoring the IType.
     */
    private static <T extends Number> Func2<Object, IType, String> makeString2Number(Func1<T, String> funcString2Number) {
        return (iType, stringValue) -> funcString2Number.call(stringValue);
    }

    /**
     * Appends, so earlier additions are tried first; the returned Action0 removes the first entry
     * equal to item, leaving later duplicates in place.
     */
    public Action0 addCustomToStringConverter(Tuple2<Func1<Boolean, Type>, Func1<String, Object>> item) {
        customToStringConverters.add(item);

        return () -> {
            customToStringConverters.remove(item);
        };
    }

    /**
     * Class and parameterized types are checked through their raw class; arrays, type variables
     * and wildcards count as non-interfaces.
     */
    private boolean isInterface(Type type) {
        if (type instanceof Class) {
            Class cls = (Class) type;
            return cls.isInterface();
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Class rawClass = (Class)parameterizedType.getRawType();
            return rawClass.isInterface();
        }
        return false;
    }

    /**
     * A null obj returns null rather than the JSON text null, and preset or custom matches return
     * their string directly instead of going through the JSON step at the end.
     */
    @Override
    public String toString(ToEngineData toEngineData) {
        if (toEngineData.obj == null) {
            return null;
        }

        Object serializableData = null;
        switch (toEngineData.passType) {
            case BEAN:{
                serializableData = toEngineData.obj;
            } break;
            case REFERENCE: {
                Tuple2<IType, Object> typedObject = new Tuple2<>(toEngineData.type, toEngineData.obj);
                // The id from nativeRefFunc is serialized in place of the object itself.
                Long ref = nativeRefFunc.call(typedObject);
                NativeRefObject nativeRefObject = new NativeRefObject();
                nativeRefObject.__ref = ref;
                serializableData = nativeRefObject;
            } break;
            default:{
                // Integer 5 returns "5" and Character 'A' returns "65", with no JSON quoting.
                Func1<String, Object> func = presetToStringConverters.get(toEngineData.type.getRawType());
                if (null != func) {
                    return func.call(toEngineData.obj);
                }

                for (Tuple2<Func1<Boolean, Type>, Func1<String, Object>> customItem : customToStringConverters) {
                    // Custom predicates see the runtime class, not the declared type, and the
                    // first match wins.
                    if (customItem.getItem1().call(toEngineData.obj.getClass())) {
                        return customItem.getItem2().call(toEngineData.obj);
                    }
                }

                // An interface with no matching converter is sent as a reference, just like the
                // REFERENCE case; anything else goes through JSON, so a String abc is sent as the
                // quoted JSON string "abc".
                if (isInterface(toEngineData.type.getRawType())) {
                    Tuple2<IType, Object> typedObject = new Tuple2<>(toEngineData.type, toEngineData.obj);
                    Long ref = nativeRefFunc.call(typedObject);
                    NativeRefObject nativeRefObject = new NativeRefObject();
                    nativeRefObject.__ref = ref;
                    serializableData = nativeRefObject;
                } else {
                    serializableData = toEngineData.obj;
                }
            } break;
    }

        return JSON.toJSONString(serializableData);
    }

    /**
     * Presets are found by raw class; after that the class alone decides between a proxy for
     * interfaces and JSON parsing for everything else.
     */
    @Override
    public Object toValue(IType iType, String data) {

        Class paramClass = iType.getRawType();
        if (presetToObjectConverter.containsKey(paramClass)) {
            return presetToObjectConverter.get(paramClass).call(iType, data);
        } else {
            // Type 1. 类型为接口
            if (paramClass.isInterface()) {
                // Interface values arrive as a reference object; the id is reported to
                // remoteRefAction when set, then wrapped by a proxy. A null value stays null.
                NativeRefObject nativeRefObject = JSON.parseObject(data, NativeRefObject.class);
                if (nativeRefObject == null) {
                    return null;
                }
                if (null != remoteRefAction) {
                    remoteRefAction.call(nativeRefObject.__ref);
                }

                // The proxy is built for the raw class but also receives iType, so generic
                // arguments of the interface travel with it.
                return proxyFactory.call(nativeRefObject.__ref, paramClass, iType);
            }
            // Type 2. bean 或者其他类型
            else {
                // Parses with the original Type so generic fields and arguments are kept.
                return JSON.parseObject(data, iType.getOriType());
            }
        }
    }
}
