/*
 * Registry entry for AppsFlyerThirdSdkService as IThirdSdkService under "appsflyer". Its finding
 * injects IAndroidService into mAndroidService through a curried lambda. The load action hands the
 * service the JSONObject read under "appsflyer_config". Start and unload go straight to the
 * service's own methods.
 */
package com.dc.angry.plugin_m_appsflyer.core;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * APT auto generate
 */
public class Provider$com$dc$angry$plugin_m_appsflyer$core$AppsFlyerThirdSdkService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    final InstanceProvider<AppsFlyerThirdSdkService> instanceProvider = new InstanceProvider<>(AppsFlyerThirdSdkService::new);
    List<ServiceFindingMetadata> findings = new ArrayList<ServiceFindingMetadata>();
    // Curried setter: first applied to the service object, then to the found IAndroidService,
    // which it casts and stores.
    findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "",
        target -> injected -> ((AppsFlyerThirdSdkService) target).mAndroidService = (IAndroidService) injected));
      return new ServiceProviderMetadata[]{
        new ServiceProviderMetadata() {
          {
            this.path = "";
            this.serviceType = IThirdSdkService.class;
            this.extra = "appsflyer";
            // A method reference, so each lookup calls getSingleTon on this init's
            // instanceProvider.
            this.serviceGetter = instanceProvider::getSingleTon;
            this.initialType = InitialType.JUST;
            this.serviceFindings = findings;
            // onServiceLoad calls getString on this object, so if read returns null here, loading
            // throws NullPointerException.
            this.onLoadAction = (obj, param) -> ((AppsFlyerThirdSdkService) obj)
                .onServiceLoad(param.read("appsflyer_config", JSONObject.class));

            this.onStartAction = obj -> ((AppsFlyerThirdSdkService) obj).onServiceStart();

            this.onUnloadAction = obj -> ((AppsFlyerThirdSdkService) obj).onServiceUnload();
          }
        },};

  }
}
