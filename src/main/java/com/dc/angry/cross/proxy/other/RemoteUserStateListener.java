/*
 * Forwards login and logout events to the remote side by method name; onLogin sends the access
 * token tagged with the AccessToken type for conversion.
 */
package com.dc.angry.cross.proxy.other;

import com.dc.angry.base.proxy.IUserStateListener;
import com.dc.angry.cross.converter.IConverter;
import com.dc.angry.cross.converter.IType;
import com.dc.angry.cross.proxy.BaseRemoteProxy;

public class RemoteUserStateListener extends BaseRemoteProxy implements IUserStateListener {
    @Override
    public void onLogin(AccessToken accessToken) {
        this.invoke("onLogin", new IConverter.ToEngineData(IType.from(AccessToken.class), accessToken));
    }

    @Override
    public void onLogout() {
        this.invoke("onLogout");
    }
}
