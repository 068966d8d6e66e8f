package com.dc.angry.inner.service.external;

import com.dc.angry.api.service.external.IEngineLogService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.task.Tasker;

/**
 * Hands the engine's log lines to the backend log service: plain lines as code logs, crashes as
 * crash logs marked with the engine's prefix.
 */
@ServiceProvider(IEngineLogService.class)
public class EngineLogService implements IEngineLogService {
    /**
     * Written by the provider's setter after construction. Calls made before that dereference
     * null.
     */
    IBackendLogService mBackendLogService;

    @Override
    public void log(String msg) {
        IBackendLogService.CodeLogInfo info = new IBackendLogService.CodeLogInfo();
        info.bad_code = msg;
        mBackendLogService.dumpCode(info);
    }

    @Override
    public void logCrash(String prefix, String msg) {
        IBackendLogService.CrashLogInfo info = new IBackendLogService.CrashLogInfo();
        info.crash_type_from = prefix;
        info.stack_msg = msg;
        // Unlike log, this awaits the task returned by dumpCrash, using a StubAwait.
        mBackendLogService.dumpCrash(info).await(new Tasker.StubAwait<>());
    }
}
