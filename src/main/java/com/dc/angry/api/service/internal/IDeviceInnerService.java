/*
 * Declares device hooks: exit-UI flags, a client IP update, and a single exit monitor (a Boolean
 * supplier) that is set and then cleared with no argument.
 */
package com.dc.angry.api.service.internal;

import com.dc.angry.base.arch.func.Func0;

public interface IDeviceInnerService {

    boolean provideExitUI();

    boolean careAboutExit();

    void updateClientIp(String clientIp);

    void registerExitMonitor(Func0<Boolean> monitor);

    void unregisterExitMonitor();

}
