/*
 * Tracks in-flight network calls by span id and rolls them up into a context record that is sent
 * to the backend log service. start registers a call and starts its info. end finalises the call,
 * adds its time to the context on success or dumps it as broken on failure, then forgets it. The
 * context is flushed only when a new call starts more than five minutes after the context's start
 * time.
 */
package com.dc.angry.inner.log;

import com.dc.angry.api.interfaces.log.INetworkLogDetector;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.api.service.internal.IGatewayInnerService;

import java.util.HashMap;
import java.util.Map;

public class NetworkLogDetector implements INetworkLogDetector {
    private IBackendLogService mBackendLogService;
    private IGatewayInnerService mGatewayInnerService;
    /**
     * Holds only calls that have started but not ended; a span id that is never ended stays here.
     */
    private Map<String, IBackendLogService.NetworkLogInfo> logMap = new HashMap<>();
    private IBackendLogService.NetworkContextLogInfo networkStatistics = new IBackendLogService.NetworkContextLogInfo();
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long PERIOD = 5 * 60 * 1000l;

    @Override
    public void start(final String span_id, final IBackendLogService.NetworkLogInfo info) {
        logMap.put(span_id, info);
        info.start();
        // The check runs before newCall, so a call that triggers a flush is counted in the fresh
        // context, not the dumped one.
        checkContextExpired();
        networkStatistics.newCall();
    }

    @Override
    public IBackendLogService.NetworkLogInfo getLogInfo(final String span_id) {
        return logMap.get(span_id);
    }

    @Override
    public void end(final String span_id) {
        IBackendLogService.NetworkLogInfo info = logMap.get(span_id);
        // Unknown or already ended span ids are ignored, so a second end for the same id does
        // nothing.
        if (info == null) {
            return;
        }

        info.end();
        if (info.isSuccess) {
            networkStatistics.concat(info.exhaust_time);
        } else {
            getBackendLogService().dumpNetworkBroken(info);
            networkStatistics.brokenCall();
        }

        logMap.remove(span_id);
    }

    private void checkContextExpired() {
        long current = System.currentTimeMillis();
        // A start time of 0 or less skips the flush. For example, start_time 1000 and now 301001
        // give 300001 > 300000, so the context is closed and dumped.
        if (networkStatistics.getStart_time() > 0 && current - networkStatistics.getStart_time() > PERIOD) {
            networkStatistics.end();
            getBackendLogService().dumpNetworkContext(networkStatistics);
            networkStatistics = new IBackendLogService.NetworkContextLogInfo();
            // The fresh context gets the gateway's default host and port only when that service
            // can be found.
            if (getGatewayInnerService() != null) {
                networkStatistics.host = getGatewayInnerService().getDefaultHost();
                networkStatistics.port = getGatewayInnerService().getDefaultPort();
            }
        }
    }

    private IBackendLogService getBackendLogService() {
        // Looked up on first use and cached; a null result is looked up again on the next call.
        if (mBackendLogService == null) {
            mBackendLogService = ServiceFinderProxy.findService(IBackendLogService.class);
        }
        return mBackendLogService;
    }

    private IGatewayInnerService getGatewayInnerService() {
        if (mGatewayInnerService == null) {
            mGatewayInnerService = ServiceFinderProxy.findService(IGatewayInnerService.class);
        }
        return mGatewayInnerService;
    }
}
