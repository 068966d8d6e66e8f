/*
 * Implements ITimer by forwarding one-shot and repeating scheduling to a single java.util.Timer,
 * so all tasks run in turn on that timer's one background thread.
 */
package com.dc.libs_ad_admob;

import com.dc.libs_ad_admob.utils.ITimer;

import java.util.Timer;
import java.util.TimerTask;

public class AdTimer implements ITimer {

    private Timer timer;

    public AdTimer() {
        timer = new Timer();
    }

    @Override
    public void schedule(TimerTask t, long delay) {
        timer.schedule(t, delay);
    }

    @Override
    public void schedule(TimerTask t, long delay, long period) {
        timer.schedule(t, delay, period);
    }
}
