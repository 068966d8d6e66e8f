/*
 * Holds at most one pending IAwait: push first fails any stored await with makeException, then
 * stores the new one; withSuccess and withError detach the stored await and deliver to it, or do
 * nothing when none is stored.
 */
package com.dc.angry.base.arch.manager;

import com.dc.angry.base.task.IAwait;

/**
 * await管理器；新任务到来时以异常唤醒前一个await，并以最新await替换
 */

abstract public class AbstractAwaitManager<T> {

    private IAwait<T> mAwait;

    private Object tag;

    public void push(IAwait<T> await) {
        if (mAwait != null) { //表示此时await正在堵塞
            mAwait.onError(makeException()); //以异常唤醒原堵塞任务
        }

        mAwait = await;
    }

    /**
     * Replaces the stored await without notifying the previous one.
     */
    public void offer(IAwait<T> await) {
        mAwait = await;
    }

    public boolean isEmpty() {
        return mAwait == null;
    }

    private IAwait<T> take() {
        IAwait<T> suspend = mAwait;
        // Cleared before delivery, so a push inside the callback finds nothing to interrupt.
        mAwait = null; //将原await撤出堵塞状态

        return suspend;
    }

    public void withSuccess(T result) {
        IAwait<T> await = take();
        if (await != null) {
            await.onSuccess(result);
        }
    }

    public void withError(Throwable throwable) {
        IAwait<T> await = take();
        if (await != null) {
            await.onError(throwable);
        }
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 供子类实现，在前一个await被打断时提供传给它的异常
     */
    abstract public Throwable makeException();
}
