/*
 * Log strategy that tries to send each record at once and writes it to the local log file when
 * sending fails. handle chains a main-thread guard, the send under the current file name, and a
 * response check. Any error in the chain, including the guard's, stores the record and is then
 * passed on to the caller as an error.
 */
package com.dc.angry.abstraction.impl.log.strategy;

import android.os.Looper;

import com.dc.angry.abstraction.abs.log.AbsLogStrategy;
import com.dc.angry.abstraction.impl.log.exception.StrategyException;
import com.dc.angry.api.interfaces.log.ILogMachine;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.global.GlobalDefined;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.log.Agl;

public class SendFirstLogStrategy<T extends IBackendLogService.AbsLogInfo> extends AbsLogStrategy<T> {

    public SendFirstLogStrategy(ILogMachine<T> logMachine) {
        super(logMachine);
    }

    @Override
    public <D> ITask<D> handle(T data) {
        return Tasker.empty().map(o -> {
            Agl.d("java crash log thread = " + Thread.currentThread() + ",  cureent thread is main thread = " + (Looper.myLooper() == Looper.getMainLooper()));
            // Crash logs raised on the main thread are not sent from it; the throw sends them to
            // the error handler, which writes them to file.
            if (mLogMachine.logType().equals(GlobalDefined.log.TYPE_CRASH) && Looper.myLooper() == Looper.getMainLooper()) {
                throw new StrategyException("send log failed");
            }
            return null;
        }).taskMap(o -> {
            return mLogMachine.send(mLogMachine.getFileName(System.currentTimeMillis()), data);
        }).map(response -> {
            if (!response.isSuccess()) {
                throw new StrategyException("send log failed");
            }
            return null;
        }).doOnError(throwable -> {
            write(data);
            return Tasker.error(throwable);
        }).toTask();
    }
}
