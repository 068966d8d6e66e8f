package com.dc.angry.api.service.internal;

import com.dc.angry.api.service.manager.IServiceHolder;
import com.dc.angry.base.task.ITask;

/**
 * Gives the service holder of a group; "" is the default group.
 */
public interface IDispatcherService {
    IServiceHolder getServiceContainerWithGroup(String group);

    IServiceHolder getDefaultServiceContainer();

    /**
     * Without a group this is the default container, handed over as a task.
     */
    ITask<IServiceHolder> getServiceContainerByLazy();

    ITask<IServiceHolder> getServiceContainerByLazy(String group);
}
