/*
 * Registration and lookup of one group's services, keyed by a Class or Type together with an extra
 * name. Lookups can be immediate, task-based, or listed by extras.
 */
package com.dc.angry.api.service.manager;

import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.task.ITask;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Services of one group, keyed by type and extra.
 */
public interface IServiceHolder {
    /**
     * The extra tells apart several services of one type.
     */
    void register(Class<?> clazz, String extra, Object service);

    void register(Type clazz, String extra, Object service);

    ITask<Object> findWithTask(Class<?> clazz, String extra);

    <T> T find(Class<T> clazz, String extra);

    Object find(Type clazz, String extra);

    List<String> getExtras(Type clazz);

    <T> Map<String, Func0<T>> from(Class<T> clazz);
}
