package com.dc.angry.utils.common

import android.os.Handler
import android.os.Looper

import com.dc.angry.base.arch.action.Action0
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask

/**
 * The runnables and tasks UIHandler hands to its handler and pools: each one only runs the action,
 * or delivers the value, on the thread it is given to.
 */
class UiActionRunnable(private val action: Action0) : Runnable {
    override fun run() {
        action.call()
    }
}

/**
 * Both aliases name the same class, so a type check cannot tell them apart.
 */
typealias DelayedActionRunnable = UiActionRunnable

typealias MainThreadActionRunnable = UiActionRunnable

class SubThreadTask(private val action: Action0) : ThreadUtils.SimpleTask<Any>() {
    override fun exec() {
        action.call()
    }
}

/**
 * Each await gets the value on the main thread.
 */
class UiDataTask<T>(private val data: T) : ITask<T> {
    override fun await(await: IAwait<T>) {
        // Posting always defers, so even an await made on the main thread gets the value later,
        // not inline.
        Handler(Looper.getMainLooper()).post { await.onSuccess(data) }
    }
}

/**
 * Each await gets the value on ThreadUtils' single thread.
 */
class SingleThreadDataTask<T>(private val data: T) : ITask<T> {
    override fun await(await: IAwait<T>) {
        // Waits behind all other executeBySingle work. A throw from onSuccess is printed by
        // SimpleTask.
        ThreadUtils.executeBySingle(SubThreadTask(Action0 { await.onSuccess(data) }))
    }
}
