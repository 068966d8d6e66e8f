/*
 * Stores the application passed to init and registers lifecycle callbacks that keep a weak
 * reference to the activity last created or resumed, plus a count of started activities. getApp,
 * isDebugMode, getTopActivity and hasStartedActivity only read this state, so before init they
 * give null, false, null and false.
 */
package com.dc.angry.utils.common;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Holds the application, and follows its activities: the one last resumed and how many are started.
 */
public final class Utils {

    private static Application sApp;
    /**
     * Starts as an empty reference, so getTopActivity gives null rather than throwing before any
     * activity appears. Being weak, it does not keep a finished activity from being collected.
     */
    private static WeakReference<Activity> sTopActivity = new WeakReference<>(null);
    /**
     * Goes up on each start and down on each stop, so it counts activities between onStart and
     * onStop.
     */
    private static int sStartedCount;

    private Utils() {
    }

    /**
     * Each call registers another set of callbacks, and every set changes the count, so the count
     * is exact only when init runs once.
     */
    public static void init(Application app) {
        sApp = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Creation also sets the top activity, so one is known before its first resume.
                sTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sStartedCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                sTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                sStartedCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Application getApp() {
        return sApp;
    }

    /**
     * The debuggable flag of the app; false before init.
     */
    public static boolean isDebugMode() {
        return sApp != null && (sApp.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Null until an activity is created or resumed, and again once the last one has been
     * collected.
     */
    static Activity getTopActivity() {
        return sTopActivity.get();
    }

    static boolean hasStartedActivity() {
        return sStartedCount > 0;
    }
}
