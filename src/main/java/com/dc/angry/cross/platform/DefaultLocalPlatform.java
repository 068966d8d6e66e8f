/*
 * Serves calls arriving from the remote side: a reference id is resolved to a stored object with
 * its type, the named method is found through type metadata, the string arguments are converted to
 * typed values and the method is invoked by reflection. An optional intercept helper sees an
 * InvokeContext before and after the call and may change its arguments, result or exception. The
 * result is converted back to a string, and void methods give null. referenceManager and converter
 * are set through setters and must be set before invoke.
 */
package com.dc.angry.cross.platform;

import com.dc.angry.base.apt.ano.ReturnReference;
import com.dc.angry.cross.bean.TypeMetadataManager;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;
import com.dc.angry.cross.hook.IInvokeHandler;
import com.dc.angry.cross.hook.IInvokerInterceptHelper;
import com.dc.angry.cross.reference.INativeReferenceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * 默认的远程平台通信，结合各种功能模块提供接口反射服务
 * 其中对方法调用会做对象拦截，更多详见 {@link IInvokeHandler}
 */
public class DefaultLocalPlatform implements ILocalPlatform {
    private INativeReferenceManager referenceManager;
    private IInvokerInterceptHelper invokerInterceptHelper;
    private IConverter converter;

    public void setReferenceManager(INativeReferenceManager referenceManager) {
        this.referenceManager = referenceManager;
    }

    public void setConverter(IConverter converter) {
        this.converter = converter;
    }

    public void setInvokerInterceptHelper(IInvokerInterceptHelper invokerInterceptHelper) {
        this.invokerInterceptHelper = invokerInterceptHelper;
    }

    @Override
    public String invoke(long refId, String method, String[] params) throws Throwable {
        // The stored object must be a ToEngineData; its type gives both the class for the method
        // lookup and the context for resolving generics.
        IConverter.ToEngineData target = (IConverter.ToEngineData) referenceManager.get(refId);
        Method targetMethod = TypeMetadataManager.Instance.getTypeMetadata(target.type.getRawType()).getMethod(method);
        return _invoke(target, targetMethod, params);
    }

    @Override
    public void unref(long refId) {
        referenceManager.unRef(refId);
    }

    /**
     * 实际反射方法调用的方式，包含方法参数转换，反射调用，返回值转换
     *
     * @param target       被调用对象及其类型
     * @param targetMethod 被反射方法
     * @param params       方法参数数组
     * @return 反射方法结果 透传值
     */
    private String _invoke(IConverter.ToEngineData target, Method targetMethod, String[] params) throws Throwable {
        // Parameter types are resolved against the receiver's type, so generic parameters take the
        // concrete type arguments of target.type.
        IType[] types = getMethodITypes(target, targetMethod);

        Object[] args = new Object[types.length];
        // Missing trailing strings leave their argument null, and strings beyond the method's
        // arity are ignored; for example, two parameters and one string give args {converted,
        // null}.
        for (int i = 0; i < types.length; i++) {
            if (i <= params.length - 1) {
                args[i] = converter.toValue(types[i], params[i]);
            }
        }

        // Built after conversion so interceptors see typed values; the call below reads
        // invokeContext.params, so element changes an interceptor makes reach the method.
        IInvokeHandler.InvokeContext invokeContext = new IInvokeHandler.InvokeContext(targetMethod, target.obj, args);
        if (invokerInterceptHelper != null) {
            invokerInterceptHelper.handleInfoBeforeInvoke(invokeContext);
        }

        try {
            // Only exceptions thrown by the target are captured for the after hook; access or
            // argument errors from Method.invoke propagate at once and skip handleInfoAfterInvoke.
            invokeContext.returnValue = targetMethod.invoke(invokeContext.object, invokeContext.params);
        } catch (InvocationTargetException e) {
            invokeContext.exception =
                e.getTargetException() != null ? e.getTargetException() : e;
        }

        if (invokerInterceptHelper != null) {
            invokerInterceptHelper.handleInfoAfterInvoke(invokeContext);
        }
        // Rethrown only after the after hook, so an interceptor can clear or replace the exception
        // before it reaches the caller.
        if (invokeContext.exception != null) {
            throw invokeContext.exception;
        }

        // Compares the erased return type; a void method returns null, and any returnValue set by
        // an interceptor is not converted.
        if (!targetMethod.getReturnType().equals(Void.TYPE)) {
            // 查询方法返回值
            IType returnType =
                IType.from(targetMethod.getGenericReturnType(), target.type);
            // The generic return type is resolved against the receiver's type, so a type variable
            // becomes the receiver's concrete argument.
            IConverter.ToEngineData data = new IConverter.ToEngineData(returnType, invokeContext.returnValue);
            ReturnReference returnReference = targetMethod.getAnnotation(ReturnReference.class);
            // When ReturnReference has a non-empty value, the declared type is replaced by the one
            // its Helper derives from the call arguments, and passType becomes AUTO; an empty
            // value keeps the declared type. Both paths then convert the same data.
            if (returnReference != null) {
                if (!"".equals(returnReference.value())) {
                    Type referenceType =
                        ReturnReference.Helper.handle(returnReference, invokeContext.params);
                    data.type = IType.from(referenceType);
                    data.passType = IConverter.PassType.AUTO;
                }
                return converter.toString(data);
            }
            // 默认返回值需要创建引用
            return converter.toString(data);
        } else {
            return null;
        }
    }

    /**
     * Builds one IType per declared parameter, in declaration order, each resolved against
     * target.type.
     */
    private IType[] getMethodITypes(IConverter.ToEngineData target, Method targetMethod) {
        Type[] genericParameterTypes = targetMethod.getGenericParameterTypes();
        IType[] types = new IType[genericParameterTypes.length];
        for (int i = 0; i < genericParameterTypes.length; i++) {
            types[i] =
                IType.from(genericParameterTypes[i], target.type);
        }
        return types;
    }
}
