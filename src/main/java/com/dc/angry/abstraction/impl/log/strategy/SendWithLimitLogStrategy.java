/*
 * Log strategy subclass whose constructor is package-private, so only code in this package can
 * create it.
 */
package com.dc.angry.abstraction.impl.log.strategy;

import com.dc.angry.abstraction.abs.log.AbsLogStrategy;
import com.dc.angry.api.interfaces.log.ILogMachine;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.task.ITask;

public class SendWithLimitLogStrategy<T extends IBackendLogService.AbsLogInfo> extends AbsLogStrategy<T> {

    SendWithLimitLogStrategy(ILogMachine<T> logMachine) {
        super(logMachine);
    }

    @Override
    public <D> ITask<D> handle(T data) {
        return null;
    }
}
