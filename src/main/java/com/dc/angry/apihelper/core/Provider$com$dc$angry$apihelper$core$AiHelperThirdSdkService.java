/*
 * Wires AiHelperThirdSdkService into the service framework. init builds one
 * ServiceProviderMetadata that names IThirdSdkService with extra "aihelper" and serves the
 * instance from InstanceProvider. It also lists IAndroidService as a dependency whose found value
 * is written into the instance's field. It routes load, start and unload to the service's matching
 * methods, and load passes the "aihelper_config" entry read as a JSONObject.
 */
package com.dc.angry.apihelper.core;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 由注解处理器自动生成的代理对象，辅助生成实例化对象与初始化实例，加载实例配置信息。<br/>
 * 及追加到{@link ServiceProvider}上时指定的 {@code extra} 属性，有则带，无则不带<br/>
 */
public class Provider$com$dc$angry$apihelper$core$AiHelperThirdSdkService implements IGenProvider {

    @Override
    public ServiceProviderMetadata[] init() {
        // The constructor reference leaves creation to InstanceProvider, and serviceGetter returns
        // its getSingleTon result.
        InstanceProvider<AiHelperThirdSdkService> instance = new InstanceProvider<>(AiHelperThirdSdkService::new);

        List<ServiceFindingMetadata> findings = new ArrayList<>();
        findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "", instanceObject -> androidServiceInjector(instanceObject)));

        return new ServiceProviderMetadata[]{
                new ServiceProviderMetadata() {{
                    path = "";
                    serviceType = IThirdSdkService.class;
                    extra = "aihelper";
                    serviceGetter = instance::getSingleTon;

                    initialType = InitialType.JUST;
                    this.serviceFindings = findings;
                    // These casts assume the service object is an AiHelperThirdSdkService; any
                    // other type fails with ClassCastException.
                    onLoadAction = (service, configManager) -> {
                        ((AiHelperThirdSdkService) service).onServiceLoad(configManager.read("aihelper_config", JSONObject.class));
                    };
                    onStartAction = service -> {
                        ((AiHelperThirdSdkService) service).onServiceStart();
                    };
                    onUnloadAction = service -> {
                        ((AiHelperThirdSdkService) service).onServiceUnload();
                    };
                }}
        };
    }

    /**
     * Works in two stages: given the instance, it returns an action, and the field is assigned
     * only when that action runs with the found IAndroidService.
     */
    private static Action1<IAndroidService> androidServiceInjector(Object instanceObj) {
        return (transformedFinding) -> setAndroidService(instanceObj, transformedFinding);
    }

    private static void setAndroidService(Object instanceObj, IAndroidService transformedFinding) {
        final AiHelperThirdSdkService instance = (AiHelperThirdSdkService) instanceObj;
        instance.mAndroidService = transformedFinding;
    }

}
