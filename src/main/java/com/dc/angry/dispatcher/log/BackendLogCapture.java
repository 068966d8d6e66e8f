/*
 * Sends code and crash logs to the backend log service and also writes each one to the local log;
 * event, network and push logs are dropped. The service is looked up lazily on each call until one
 * is found, so logs made before it registers go only to the local log.
 */
package com.dc.angry.dispatcher.log;

import android.text.TextUtils;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.log.api.ILogCapture;

public class BackendLogCapture implements ILogCapture {
    private IBackendLogService logService;

    @Override
    public void logCode(String pattern, Object... objects) {
        IBackendLogService.CodeLogInfo info = new IBackendLogService.CodeLogInfo();
        // formatSafely builds the text from pattern and objects, and the same text goes to both
        // the local log and the backend.
        info.bad_code = StringUtils.formatSafely(pattern, objects);
        Agl.w(info.bad_code);
        if (getLogService() != null) {
            getLogService().dumpCode(info);
        }
    }

    @Override
    public void logEvent(String pattern, Object... objects) {

    }

    @Override
    public void logNetwork(String pattern, Object... objects) {

    }

    @Override
    public void logPush(String pattern, Object... objects) {

    }

    @Override
    public void logCrash(String from, String pattern, Object... objects) {
        IBackendLogService.CrashLogInfo info = new IBackendLogService.CrashLogInfo();
        info.stack_msg = StringUtils.formatSafely(pattern, objects);
        // crash_type_from is set only for a non-empty source and otherwise keeps whatever default
        // CrashLogInfo has.
        if (!TextUtils.isEmpty(from)) {
            info.crash_type_from = from;
        }
        Agl.e(info.stack_msg);
        if (getLogService() != null) {
            // The crash dump task is run by awaiting it with a stub receiver that ignores its
            // outcome.
            getLogService().dumpCrash(info).await(new Tasker.StubAwait<>());
        }
    }

    private IBackendLogService getLogService() {
        // A found service is cached; a null result is looked up again on the next call.
        if (logService == null) {
            logService = ServiceFinderProxy.findService(IBackendLogService.class);
        }
        return logService;
    }
}
