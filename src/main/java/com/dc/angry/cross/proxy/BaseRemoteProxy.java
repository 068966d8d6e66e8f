package com.dc.angry.cross.proxy;

import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;
import com.dc.angry.cross.platform.IRemotePlatform;

/**
 * 远程平台对象在本地的代理，方法调用按名字转发到远程平台
 */
public abstract class BaseRemoteProxy {
    /**
     * 远程平台对象id
     */
    public long __ref;
    private IConverter converter;
    private IType currentType;
    private IRemotePlatform remotePlatform;

    public void setConverter(IConverter converter) {
        this.converter = converter;
    }

    public void setCurrentType(IType currentType) {
        this.currentType = currentType;
    }

    public void setRemotePlatform(IRemotePlatform remotePlatform) {
        this.remotePlatform = remotePlatform;
    }

    /**
     * 代理类型的第 index 个泛型参数，原始类型按 Object 处理
     */
    protected IType getGenericType(int index) {
        IType[] genericTypes = currentType.getGenericTypes();
        // Example: with one declared generic argument, index 0 returns it and index 1 falls back
        // to Object.
        return index < genericTypes.length ? genericTypes[index] : IType.from(Object.class);
    }

    protected void invoke(String method, IConverter.ToEngineData... args) {
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = converter.toString(args[i]);
        }
        remotePlatform.invoke(__ref, method, params);
    }

}
