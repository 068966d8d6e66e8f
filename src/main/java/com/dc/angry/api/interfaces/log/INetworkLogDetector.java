package com.dc.angry.api.interfaces.log;

import com.dc.angry.api.service.internal.IBackendLogService;

/**
 * Tracks a network call's log record by its span id from start to end.
 */
public interface INetworkLogDetector {
    void start(String spanId, IBackendLogService.NetworkLogInfo info);

    /**
     * Gives the info that was passed to start under the same span id.
     */
    IBackendLogService.NetworkLogInfo getLogInfo(String spanId);

    void end(String spanId);
}
