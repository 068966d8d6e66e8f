package com.dc.angry.cross.platform;

/**
 * 描述本地 (Android) 进程环境的Platform，供远程平台调用
 */
public interface ILocalPlatform extends IPlatform {

    /**
     * 调用本地对象方法
     * @param refId 为本地对象id
     * @param method 方法名
     * @param params 方法参数
     * @return 转换后的返回值
     */
    String invoke(long refId, String method, String[] params) throws Throwable;
}
