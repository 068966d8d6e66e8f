package com.dc.angry.inner.log.strategy;

import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.arch.tuple.Tuple3;
import com.dc.angry.base.task.ITask;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Chooses how a log record is handled, by sending, storing or both, and how stored logs are read
 * back.
 */
public interface ILogMachineStrategy<T extends IBackendLogService.AbsLogInfo> {


    /**
     * 处理日志
     *
     * @param info 日志
     * @param <D>  数据类型
     * @return 处理结果
     */
    <D> ITask<D> handle(T info);

    /**
     * 遍历日志
     *
     * @return 迭代器
     */
    Iterator<Tuple3<File, List<String>, Boolean>> traverse();

}
