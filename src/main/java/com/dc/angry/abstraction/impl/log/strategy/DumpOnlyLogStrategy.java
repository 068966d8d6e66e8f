/*
 * Log strategy that never sends: handle only stores the record through the inherited write,
 * wrapped in a task that completes with null.
 */
package com.dc.angry.abstraction.impl.log.strategy;

import com.dc.angry.abstraction.abs.log.AbsLogStrategy;
import com.dc.angry.api.interfaces.log.ILogMachine;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;

public class DumpOnlyLogStrategy<T extends IBackendLogService.AbsLogInfo> extends AbsLogStrategy<T> {

    public DumpOnlyLogStrategy(ILogMachine<T> logMachine) {
        super(logMachine);
    }

    @Override
    public <D> ITask<D> handle(T data) {
        return Tasker.just(() -> {
            write(data);
            return null;
        }).toTask();
    }
}
