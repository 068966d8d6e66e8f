/*
 * Forwards push listener events to the remote side by method name through BaseRemoteProxy.invoke;
 * only onRespond passes an argument, the response string tagged with the String type for
 * conversion.
 */
package com.dc.angry.cross.proxy.other;

import com.dc.angry.base.proxy.IPushListener;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

public class RemotePushListener extends BaseRemoteProxy implements IPushListener {
    @Override
    public void onConnect() {
        this.invoke("onConnect");
    }

    @Override
    public void onDisconnect() {
        this.invoke("onDisconnect");
    }

    @Override
    public void onRespond(String res) {
        this.invoke("onRespond", new IConverter.ToEngineData(IType.from(String.class), res));
    }
}
