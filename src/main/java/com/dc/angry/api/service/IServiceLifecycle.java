package com.dc.angry.api.service;

/**
 * Called by the dispatcher: load with the module config, then start; unload last.
 */
public interface IServiceLifecycle<T> {
    /**
     * T is the type of the module config handed in at load.
     */
    void onServiceLoad(T config);

    void onServiceStart();

    void onServiceUnload();
}
