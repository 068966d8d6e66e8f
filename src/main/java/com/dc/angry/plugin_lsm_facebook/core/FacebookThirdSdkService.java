/*
 * Reads a Facebook application id from the module config when the service loads, then applies it
 * to the Facebook SDK when the Android application-create lifecycle event fires. onServiceLoad
 * must run first. mAndroidService must be injected before onServiceStart, which dereferences it.
 */
package com.dc.angry.plugin_lsm_facebook.core;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IThirdSdkService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.facebook.FacebookSdk;

@ServiceProvider(value = IThirdSdkService.class, extra = "facebook")
public class FacebookThirdSdkService implements IServiceLifecycle<JSONObject>, IThirdSdkService{
  private String mAppId;
  IAndroidService mAndroidService;
  @Override
  public void onServiceLoad(JSONObject moduleConfig) {
    // A missing key leaves mAppId null, which the isEmpty check below treats the same as an empty
    // id, so the SDK is left untouched.
    mAppId = moduleConfig.getString("app_id");
  }

  @Override
  public void onServiceStart() {
    mAndroidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnApplicationCreate, objects -> {
      if (!TextUtils.isEmpty(mAppId)) {
        FacebookSdk.setApplicationId(mAppId);
      }
    });
  }

  @Override
  public void onServiceUnload() {

  }
}
