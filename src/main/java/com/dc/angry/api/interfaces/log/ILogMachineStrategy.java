/*
 * Strategy over one AbsLogInfo subtype: traverse yields file, string list and flag triples, and
 * handle turns one record into an ITask.
 */
package com.dc.angry.api.interfaces.log;

import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.base.arch.tuple.Tuple3;
import com.dc.angry.base.task.ITask;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public interface ILogMachineStrategy<T extends IBackendLogService.AbsLogInfo> {

    Iterator<Tuple3<File, List<String>, Boolean>> traverse();

    <D> ITask<D> handle(T data);
}
