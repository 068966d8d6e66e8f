/*
 * Detects a long stay in the background and reports it through onIdle, and reports a return to the
 * foreground through wakeup. A timer ticking once a second checks whether the app is in the
 * background and more than five minutes have passed since the last stop or idle event. start must
 * be called to hook the lifecycle and begin ticking.
 */
package com.dc.angry.gateway.connection;

import android.os.CountDownTimer;
import android.os.SystemClock;

import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IAndroidService;

// 退到后台至一定时间时，回调 onIdle
public abstract class BackgroundKeepAlive {
    private final int idleTimeoutMs = 5 * 60 * 1000;

    private long lastActiveTime = SystemClock.elapsedRealtime();

    private CountDownTimer timer = createTimer();

    private CountDownTimer createTimer() {
        // A Long.MAX_VALUE duration makes the timer tick practically forever; onFinish still
        // replaces it with a fresh timer.
        return new CountDownTimer(Long.MAX_VALUE, 1000L) {
            @Override
            public void onTick(long ms) {
                IAndroidService service = getAndroidService();
                if (service.isAppInBackgroundNow() && (SystemClock.elapsedRealtime() - lastActiveTime) > idleTimeoutMs) {
                    onIdle();
                    // Resetting the mark limits onIdle to one call per five-minute stretch in the
                    // background.
                    lastActiveTime = SystemClock.elapsedRealtime();
                }
            }

            @Override
            public void onFinish() {
                timer = createTimer();
                timer.start();
            }
        };
    }

    public BackgroundKeepAlive() {
        super();
    }

    public void start() {
        getAndroidService().getLifeCycle().register(IAndroidLifeCycle.Type.OnStart, this::onStart);
        getAndroidService().getLifeCycle().register(IAndroidLifeCycle.Type.OnStop, this::onStop);
        timer.start();
    }

    private void onStart(Object[] vars) {
        wakeup();
    }

    private void onStop(Object[] vars) {
        // Going to the background sets the reference time that the idle check measures from.
        lastActiveTime = SystemClock.elapsedRealtime();
    }

    private IAndroidService androidService;

    private IAndroidService getAndroidService() {
        if (androidService == null) {
            androidService = ServiceFinderProxy.findService(IAndroidService.class);
        }
        return androidService;
    }

    public abstract void wakeup();

    public abstract void onIdle();
}
