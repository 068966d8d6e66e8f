package com.dc.angry.cross.platform;

import com.dc.angry.cross.reference.IRemoteReferenceManager;

/**
 * 描述一个远程进程环境的Platform
 */
public interface IRemotePlatform extends IPlatform {

    /**
     * 调用远程平台方法
     * @param refId 为远程平台对象id
     * @param method 方法名
     * @param params 方法参数
     */
    void invoke(long refId, String method, String[] params);

    /**
     * Tracks which remote object ids are still alive on the remote side.
     */
    IRemoteReferenceManager getReferenceManager();

    void destroy();
}
