/*
 * Sends work to the main thread through one Handler on the main looper, either at once or after a
 * delay. It also hands out task wrappers and a shared thread-handler that sends actions to a fixed
 * pool or back to the main thread.
 */
package com.dc.angry.utils.common

import android.os.Handler
import android.os.Looper

import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.api.ITaskThreadHandler

object UIHandler {

    private val HANDLER = Handler(Looper.getMainLooper())
    fun runOnUiThread(action: Action0) {
        HANDLER.post(UiActionRunnable(action))
    }
    fun <T> runOnUiThread(data: T): ITask<T> {
        return UiDataTask(data);
    }
    fun <T> runOnSingleThread(data: T): ITask<T> {
        return SingleThreadDataTask(data);
    }
    fun postDelay(action: Action0, time: Long) {
        // time is the delay in milliseconds, as Handler.postDelayed takes it.
        HANDLER.postDelayed(DelayedActionRunnable(action), time)
    }

    /**
     * sub and main return the same lazily built handler, so neither chooses a thread by itself.
     */
    fun sub(): ITaskThreadHandler {
        return getTaskThreadHandler()
    }

    fun main(): ITaskThreadHandler {
        return getTaskThreadHandler()
    }

    private var threadHandler: ITaskThreadHandler? = null
    private fun getTaskThreadHandler() : ITaskThreadHandler{
        // Built on first use and kept in threadHandler for all later calls.
        if (threadHandler==null){
            threadHandler = object : ITaskThreadHandler {
                override fun handleInSubThread(action: Action0) {
                    ThreadUtils.executeByFixed(3, SubThreadTask(action))
                }

                override fun handleInMainThread(action: Action0) {
                    HANDLER.post(MainThreadActionRunnable(action))
                }
            }
        }
        return threadHandler!!
    }
}
