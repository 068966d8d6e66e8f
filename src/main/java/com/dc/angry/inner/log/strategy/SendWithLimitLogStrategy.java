/*
 * Package-private strategy whose handle returns null instead of a task; only writing and traversal
 * come from the base class.
 */
package com.dc.angry.inner.log.strategy;

import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.inner.log.type.ILogMachine;

public class SendWithLimitLogStrategy<T extends IBackendLogService.AbsLogInfo> extends AbsLogStrategy<T> {


    SendWithLimitLogStrategy(ILogMachine<T> logMachine) {
        super(logMachine);
    }

    @Override
    public <D> ITask<D> handle(T info) {
        return null;
    }


}
