/*
 * Runs a TimerTask once after a delay, or repeatedly with a period.
 */
package com.dc.libs_ad_admob.utils;

import java.util.TimerTask;

public interface ITimer {
    void schedule(TimerTask t, long delay);

    void schedule(TimerTask t, long delay, long period);
}
