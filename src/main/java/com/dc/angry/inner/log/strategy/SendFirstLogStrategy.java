/*
 * Strategy that tries to send each entry through the log machine and keeps it locally when that
 * fails. The chain first rejects crash-type logs on the main looper thread. It then sends under
 * the file name for the current time and turns an unsuccessful result into an error. Any error in
 * the chain writes the entry through the base class and is passed on.
 */
package com.dc.angry.inner.log.strategy;

import android.os.Looper;

import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.inner.log.exception.StrategyException;
import com.dc.angry.inner.log.type.ILogMachine;
import com.dc.angry.utils.log.Agl;

public class SendFirstLogStrategy<T extends IBackendLogService.AbsLogInfo> extends AbsLogStrategy<T> {



    public SendFirstLogStrategy(ILogMachine<T> logMachine) {
        super(logMachine);
    }

    @Override
    public <D> ITask<D> handle(T info) {
        return Tasker.empty()
                .map(v -> {
                    Agl.d("java crash log thread = " + Thread.currentThread() + ",  cureent thread is main thread = " + (Looper.myLooper() == Looper.getMainLooper()));
                    // Crash-type entries on the main thread fail here without sending, so the
                    // error step stores them locally; on a thread with no looper myLooper is null
                    // and the check does not fire.
                    if (mLogMachine.logType().equals("type_crash") && Looper.myLooper() == Looper.getMainLooper()) {
                        throw new StrategyException("send log failed");
                    }
                    return null;
                })
                .taskMap(o -> {
                    return mLogMachine.send(mLogMachine.getFileName(System.currentTimeMillis()), info);
                })
                .map(result -> {
                    // Making a failed result throw lets one error step handle both failed sends
                    // and thrown errors.
                    if (!result.isSuccess()) {
                        throw new StrategyException("send log failed");
                    }
                    return null;
                })
                .doOnError(throwable -> {
                    // 发送失败时写入本地
                    write(info);
                    // The caller still sees the failure even though the entry was written locally.
                    return Tasker.error(throwable);
                })
                .toTask();
    }


}
