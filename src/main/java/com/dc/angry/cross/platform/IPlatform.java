package com.dc.angry.cross.platform;

/**
 * 描述一个平台：双方共有的引用释放
 */
public interface IPlatform {

    /**
     * 释放平台对象
     * @param refId 为平台对象id
     */
    void unref(long refId);
}
