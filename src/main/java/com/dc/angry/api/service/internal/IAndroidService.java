/*
 * Gives the host's Android objects to other services once initActivity and initApplication have
 * handed them over. It also gives the lifecycle dispatcher and whether the app is in the
 * background.
 */
package com.dc.angry.api.service.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dc.angry.api.interfaces.IAndroidLifeCycle;

public interface IAndroidService {
    Context getContext();

    void initActivity(Activity activity);

    void initApplication(Application application);

    String getPackageName();

    Activity getActivity();

    Application getApplication();

    IAndroidLifeCycle getLifeCycle();

    boolean isAppInBackgroundNow();
}
