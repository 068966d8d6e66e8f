/*
 * Registers one AppsFlyerAnalytics source under two service types: IMonitorService with extra
 * "appsflyer", and IAppsFlyer with none. Both entries take their object from the same
 * instanceProvider and hold the same findings list, whose lambda writes the found IAndroidService
 * into androidService. Every lifecycle action here is empty, so AppsFlyerAnalytics gets no load,
 * start or unload call through these entries.
 */
package com.dc.angry.plugin_m_appsflyer.monitor;

import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.internal.IAndroidService;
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
public class Provider$com$dc$angry$plugin_m_appsflyer$monitor$AppsFlyerMonitorService implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    final InstanceProvider<AppsFlyerAnalytics> instanceProvider = new InstanceProvider<>(AppsFlyerAnalytics::new);
    List<ServiceFindingMetadata> findings = new ArrayList<ServiceFindingMetadata>();
    // One list that both entries below hold, so each declares the same IAndroidService injection.
    findings.add(ServiceFindingMetadata.create("", IAndroidService.class, "",
        target -> injected -> ((AppsFlyerAnalytics) target).androidService = (IAndroidService) injected));
      return new ServiceProviderMetadata[]{
         // AppsFlyerMonitorService
        new ServiceProviderMetadata() {
          {
            this.path = "";
            this.serviceType = IMonitorService.class;
            this.extra = "appsflyer";
            this.serviceGetter = instanceProvider::getSingleTon;
            this.initialType = InitialType.JUST;
            this.serviceFindings = findings;
            // Empty actions: no config is read, and nothing runs on start or unload for this type.
            this.onLoadAction = (obj, param) -> {

            };

            this.onStartAction = obj -> {

            };

            this.onUnloadAction = obj -> {

            };

          }
        },
        // IAppsFlyer
        new ServiceProviderMetadata() {
          {
            this.path = "";
            // A second type over the same instanceProvider, so code asking for IAppsFlyer reaches
            // an object built by AppsFlyerAnalytics::new.
            this.serviceType = IAppsFlyer.class;
            this.extra = "";
            this.serviceGetter = instanceProvider::getSingleTon;
            this.initialType = InitialType.JUST;
            this.serviceFindings = findings;
            this.onLoadAction = (obj, param) -> {

            };

            this.onStartAction = obj -> {

            };

            this.onUnloadAction = obj -> {

            };

          }
        }};

  }
}
