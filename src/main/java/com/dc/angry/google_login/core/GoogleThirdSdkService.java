/*
 * Registers an empty implementation of the third-party SDK service under the "google" key.
 */
package com.dc.angry.google_login.core;

import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.ano.ServiceProvider;

@ServiceProvider(value = IThirdSdkService.class,extra = "google")
public class GoogleThirdSdkService implements IThirdSdkService {
}
