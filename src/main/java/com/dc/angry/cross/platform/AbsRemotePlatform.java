/*
 * Turns calls and releases for remote-side objects into broker messages, but only for ids the
 * reference manager currently holds; unknown ids are ignored without error. unref posts the
 * release message and then drops the id, so a second unref of the same id sends nothing. destroy
 * clears both the broker and the id set.
 */
package com.dc.angry.cross.platform;

import com.dc.angry.cross.platform.interaction.Broker;
import com.dc.angry.cross.reference.IRemoteReferenceManager;
import com.dc.angry.cross.reference.RemoteReferenceManager;

public abstract class AbsRemotePlatform implements IRemotePlatform {
    protected Broker broker = new Broker();
    private IRemoteReferenceManager mRemoteReferenceManager = new RemoteReferenceManager();

    /**
     * 调用远程平台方法
     * @param refId 为远程平台对象id
     * @param method 方法名
     * @param params 方法参数
     */
    @Override
    public void invoke(long refId, String method, String[] params) {
        if (checkObjectExist(refId)) {
            broker.produce(new Broker.InvokeMessage(refId, method, params));
        }
    }

    /**
     * 销毁远程平台对象
     * @param refId 为远程平台对象id
     */
    @Override
    public void unref(long refId) {
        if (checkObjectExist(refId)) {
            broker.produce(new Broker.UnRefMessage(refId));
            mRemoteReferenceManager.unRef(refId);
        }
    }

    @Override
    public IRemoteReferenceManager getReferenceManager() {
        return mRemoteReferenceManager;
    }

    @Override
    public void destroy() {
        broker.clean();
        mRemoteReferenceManager.clean();
    }

    private boolean checkObjectExist(long refId) {
        return mRemoteReferenceManager.contains(refId);
    }
}
