package com.dc.angry.dispatcher.extra;

import android.text.TextUtils;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.StringUtils;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.log.api.ILogCapture;

/**
 * Routes formatted code-problem and crash messages to the local log and to the backend log
 * service. Event, network and push logging do nothing. Both active paths format with
 * StringUtils.formatSafely and write the text through Agl, and they skip the backend when no
 * IBackendLogService can be found.
 */
public class LogCapture implements ILogCapture {

    private IBackendLogService mBackendLogService;

    @Override
    public void logEvent(String fmt, Object... args) {
    }

    @Override
    public void logCode(String fmt, Object... args) {
        IBackendLogService.CodeLogInfo codeLogInfo = new IBackendLogService.CodeLogInfo();
        codeLogInfo.bad_code = StringUtils.formatSafely(fmt, args);
        Agl.w(codeLogInfo.bad_code);

        // When no backend service is registered, this step is skipped quietly; the message has
        // still reached Agl.
        if (getBackendLogService() != null) {
            getBackendLogService().dumpCode(codeLogInfo);
        }
    }

    @Override
    public void logNetwork(String fmt, Object... args) {

    }

    @Override
    public void logCrash(String crash_type_from, String fmt, Object... args) {
        IBackendLogService.CrashLogInfo crashLogInfo = new IBackendLogService.CrashLogInfo();
        crashLogInfo.stack_msg = StringUtils.formatSafely(fmt, args);
        // A null or empty source leaves crash_type_from at whatever default CrashLogInfo gives it.
        if (!TextUtils.isEmpty(crash_type_from)) {
            crashLogInfo.crash_type_from = crash_type_from;
        }
        Agl.e(crashLogInfo.stack_msg);

        if (getBackendLogService() != null) {
            // Unlike the dumpCode result, the task returned here is passed to await with a stub
            // callback.
            getBackendLogService()
                    .dumpCrash(crashLogInfo)
                    .await(new Tasker.StubAwait<>());
        }
    }

    @Override
    public void logPush(String format, Object... args) {

    }

    /**
     * A found service is cached, while a null result is looked up again on the next call.
     */
    private IBackendLogService getBackendLogService() {
        if (mBackendLogService == null) {
            mBackendLogService = ServiceFinderProxy.findService(IBackendLogService.class);
        }
        return mBackendLogService;
    }

}
