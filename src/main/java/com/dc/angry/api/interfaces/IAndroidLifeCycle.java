package com.dc.angry.api.interfaces;

import com.dc.angry.base.arch.action.Action1;

/**
 * Listeners of the host's Android lifecycle events; the event's arguments are passed as an array.
 */
public interface IAndroidLifeCycle {
    enum Type {
        OnCreate,
        OnApplicationCreate,
        OnStart,
        OnResume,
        OnPause,
        OnStop,
        OnDestroy,
        OnNewIntent,
        OnActivityResult,
        OnKeyDown,
        OnKeyUp
    }

    /**
     * Registration is per type; unregister with the same type and the same listener instance.
     */
    void register(Type type, Action1<Object[]> listener);

    void unregister(Type type, Action1<Object[]> listener);

    /**
     * The varargs become the array handed to each listener of the type.
     */
    void dispatch(Type type, Object... args);
}
