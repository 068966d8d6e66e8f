/*
 * Builds the registration metadata that places DefaultCryptoHandler under the net path as the
 * ICryptoHandler keyed by "NONE_HANDLE", the same text as the DataHandleType constant that
 * RequestInfo uses as its default. One InstanceProvider per init call backs serviceGetter, and the
 * lifecycle hooks run no code.
 */
package com.dc.angry.inner.data.crypto;

import com.dc.angry.api.interfaces.ICryptoHandler;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.apt.meta.ServiceFindingMetadata;
import com.dc.angry.base.apt.meta.ServiceProviderMetadata;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.base.global.InitialType;
import com.dc.angry.base.global.InstanceProvider;

import java.util.ArrayList;
import java.util.List;

public class Provider$com$dc$angry$inner$data$crypto$DefaultCryptoHandler implements IGenProvider {
  @Override
  public ServiceProviderMetadata[] init() {
    // Made once per init call and captured by serviceGetter, so every lookup through this metadata
    // goes to the same InstanceProvider.
    final InstanceProvider<DefaultCryptoHandler> instanceProvider = new InstanceProvider<>(DefaultCryptoHandler::new);
    // Left empty, so no service findings are declared for this handler.
    final List<ServiceFindingMetadata> serviceFindingList = new ArrayList<>();
    return new ServiceProviderMetadata[]{
      new ServiceProviderMetadata() {
        {
          path = "net";
          serviceType = ICryptoHandler.class;
          extra = "NONE_HANDLE";
          serviceGetter = instanceProvider::getSingleTon;
          initialType = InitialType.JUST;
          serviceFindings = serviceFindingList;
          // Each lifecycle lambda only forwards to an empty private method.
          onLoadAction = (target, configManager) -> {
            invokeServiceLoad(target, configManager);
          };
          onStartAction = target -> {
            invokeServiceStart(target);
          };
          onUnloadAction = target -> {
            invokeServiceUnload(target);
          };
        }
        private void invokeServiceLoad(Object target, IConfigManager configManager) {
        }

        private void invokeServiceStart(Object target) {
        }

        private void invokeServiceUnload(Object target) {
        }
      }
    };
  }
}
