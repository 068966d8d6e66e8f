/*
 * Calls sleep once the app has stayed in the background longer than five minutes and wakeup
 * whenever the app starts again, checking once a second with a countdown timer. start must be
 * called to hook the lifecycle events and begin ticking.
 */
package com.dc.angry.gateway.beeper;

import android.os.CountDownTimer;
import android.os.SystemClock;

import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IAndroidService;

public abstract class BackgroundTimer {

    private final int expiredTime = 5 * 60 * 1000;
    /**
     * Set on OnStop and after each sleep; until then it holds the construction time.
     */
    private long lastTurn2BackgroundTime = SystemClock.elapsedRealtime();
    private IAndroidService mAndroidService;

    private CountDownTimer timer = createTimer();

    private CountDownTimer createTimer() {
        return new CountDownTimer(Long.MAX_VALUE, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getAndroidService().isAppInBackgroundNow()) {
                    // Example: stopped at 0 ms and still in the background, the first tick past
                    // 300000 ms calls sleep; the reset below makes sleep repeat every further five
                    // minutes in the background.
                    if (SystemClock.elapsedRealtime() - lastTurn2BackgroundTime > expiredTime) {
                        BackgroundTimer.this.sleep();
                        lastTurn2BackgroundTime = SystemClock.elapsedRealtime();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Replaces the finished timer so the checks go on.
                timer = createTimer();
                timer.start();
            }
        };
    }

    public void start() {
        getAndroidService().getLifeCycle().register(IAndroidLifeCycle.Type.OnStart, (a) -> BackgroundTimer.this.wakeup());
        getAndroidService().getLifeCycle().register(IAndroidLifeCycle.Type.OnStop, (a) -> lastTurn2BackgroundTime = SystemClock.elapsedRealtime());
        timer.start();
    }

    public abstract void sleep();

    public abstract void wakeup();

    private IAndroidService getAndroidService() {
        if (mAndroidService == null) {
            mAndroidService = ServiceFinderProxy.findService(IAndroidService.class);
        }

        return mAndroidService;
    }

}
