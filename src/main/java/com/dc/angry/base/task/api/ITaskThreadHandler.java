package com.dc.angry.base.task.api;

import com.dc.angry.base.arch.action.Action0;

/**
 * Runs the later stages of a task chain on a worker thread or on the main thread.
 */
public interface ITaskThreadHandler {

    /**
     * Runs the action on a worker thread; runOnSubThread posts each result through it.
     */
    void handleInSubThread(Action0 action);

    void handleInMainThread(Action0 action);
}
