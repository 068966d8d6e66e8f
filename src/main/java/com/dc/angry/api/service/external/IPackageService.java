/*
 * Gives access to package data (app key, retail ID, payload, service providers for a service type)
 * and SDK setup. Both initialize calls return a task that completes with AngryVoid rather than a
 * value.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.task.ITask;

import java.util.List;

/**
 * Package service
 */
public interface IPackageService {
    String getAppKey();

    String getRetailId();

    String getPayload();

    void setGDPRPermission(Boolean accept);

    void setEngineLanguage(String language);

    Boolean isServiceExists(String serviceType, String provider);

    List<String> getServiceProviders(String serviceType);

    ITask<AngryVoid> initializeSDK();

    ITask<AngryVoid> initializeSDKWithMigrate(String migrateId);

    //Return true if the retail need custom exit UI.
    boolean provideExitUI();

}
