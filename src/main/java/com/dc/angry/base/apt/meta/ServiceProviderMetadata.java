package com.dc.angry.base.apt.meta;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;

import java.util.List;

/**
 * How one service type is provided: its instance, the services it needs and its lifecycle calls.
 */
public class ServiceProviderMetadata {

    public String path;

    public Class<?> serviceType;

    public String extra;

    /**
     * Gives the service instance that the actions below receive as their Object.
     */
    public Func0<Object> serviceGetter;

    public InitialType initialType;

    public List<ServiceFindingMetadata> serviceFindings;

    /**
     * Called with the instance and the config manager at load; start and unload get only the
     * instance.
     */
    public Action2<Object, IConfigManager> onLoadAction;

    public Action1<Object> onStartAction;

    public Action1<Object> onUnloadAction;
}
