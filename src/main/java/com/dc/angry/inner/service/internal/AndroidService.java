/*
 * Holds the Application and Activity handed to it and exposes a lifecycle event bus that other
 * code registers with and dispatches on. onServiceStart registers two listeners that keep
 * isAppInBackgroundNow up to date, so that flag stays false until OnStart or OnStop is dispatched
 * after start. initApplication must run before getContext, which dereferences the application.
 */
package com.dc.angry.inner.service.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.log.Agl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@ServiceProvider(IAndroidService.class)
class AndroidService implements IServiceLifecycle<Object>, IAndroidService {
    /**
     * Reset to false on every OnStart and set on OnStop from AppUtils.isAppForeground, so one
     * activity stopping while the app stays in front keeps it false.
     */
    private boolean isCurrentInBackground;
    private Activity activity;
    private Application application;

    private IAndroidLifeCycle lifeCycle = new LifeCycleDispatcher();

    @Override
    public void onServiceLoad(Object param) {

    }

    @Override
    public void onServiceStart() {
        getLifeCycle().register(IAndroidLifeCycle.Type.OnStart, args -> {
            isCurrentInBackground = false;
        });
        getLifeCycle().register(IAndroidLifeCycle.Type.OnStop, args -> {

            isCurrentInBackground = !AppUtils.isAppForeground();
        });
    }

    @Override
    public Context getContext() {
        // Throws NullPointerException if initApplication has not been called yet.
        return application.getApplicationContext();
    }

    @Override
    public void initActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initApplication(Application application) {
        this.application = application;
    }

    @Override
    public void onServiceUnload() {

    }

    @Override
    public String getPackageName() {
        // Returns an empty string until initActivity supplies an activity.
        if (activity == null) {
            return "";
        }
        return activity.getPackageName();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Application getApplication() {
        return application;
    }

    @Override
    public IAndroidLifeCycle getLifeCycle() {
        return lifeCycle;
    }

    @Override
    public boolean isAppInBackgroundNow() {
        return isCurrentInBackground;
    }

    /**
     * Maps each event type to its listeners in registration order. Registering one listener twice
     * adds it twice, so dispatch calls it twice, and unregister removes only the first occurrence.
     */
    private static class LifeCycleDispatcher extends HashMap<IAndroidLifeCycle.Type,
            List<Action1<Object[]>>> implements IAndroidLifeCycle {

        LifeCycleDispatcher() {
        }

        @Override
        public void register(IAndroidLifeCycle.Type type, Action1<Object[]> listener) {
            List<Action1<Object[]>> list;
            if (this.containsKey(type)) {
                list = this.get(type);
            } else {
                list = new ArrayList<>();
                this.put(type, list);
            }
            list.add(listener);
        }

        @Override
        public void unregister(IAndroidLifeCycle.Type type, Action1<Object[]> listener) {
            if (this.containsKey(type)) {
                this.get(type).remove(listener);
            }
        }

        @Override
        public void dispatch(IAndroidLifeCycle.Type type, Object... args) {
            if (this.containsKey(type)) {
                // Each listener's throwable is caught and logged, so the remaining listeners for
                // the same type still run; a type with no registrations dispatches nothing.
                for (Action1<Object[]> listener : this.get(type)) {
                    try {
                        listener.call(args);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Agl.d("lifeCycle dispatch " + type + " error");
                    }
                }
            }
        }
    }
}
