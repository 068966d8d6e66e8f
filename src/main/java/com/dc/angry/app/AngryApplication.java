/*
 * Application entry that owns the single static SDK, initialises it in attachBaseContext after
 * MultiDex setup, and reports application creation to it in onCreate.
 */
package com.dc.angry.app;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.dc.angry.facade.SDK;

/**
 * AndroidManifest 里需要注册这个 Application
 */
public class AngryApplication extends Application {
    /**
     * 注意：SDK 对象必须定义为 public static 对象。
     */
    public static SDK sdk = new SDK();


    private String TAG = "AngryApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        sdk.onApplicationCreate();
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installs MultiDex before sdk.init so classes in secondary dex files can be loaded during
        // initialisation.
        MultiDex.install(context);
        sdk.init(this);
    }

}
