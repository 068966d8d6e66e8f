package com.dc.angry.base.task;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.base.arch.func.Func2;
import com.dc.angry.base.task.api.IDisposable;
import com.dc.angry.base.task.api.ITaskThreadHandler;

/**
 * Builds a cold task chain: nothing runs until it is awaited, each await runs it from the start,
 * and an exception thrown by a stage's function becomes the chain's error. A run started again by
 * retryWhen or repeatWithReset is flagged as "again", which detect sees.
 */
public class Tasker<T> {

    // Runs the chain up to this stage: (again, await)
    private final Action2<Boolean, IAwait<T>> source;

    private Tasker(Action2<Boolean, IAwait<T>> source) {
        this.source = source;
    }

    /**
     * The value is fixed when the chain is built; every run hands over the same one.
     */
    public static <T> Tasker<T> just(T value) {
        return from(success(value));
    }

    /**
     * The supplier runs again on each await; a throw from it becomes the chain's error.
     */
    public static <T> Tasker<T> just(Func0<T> supplier) {
        return from(() -> success(supplier.call()));
    }

    /**
     * Succeeds with null, not with AngryVoid.instance.
     */
    public static <T> Tasker<T> empty() {
        return new Tasker<>((again, await) -> await.onSuccess(null));
    }

    public static <T> Tasker<T> from(ITask<T> task) {
        return new Tasker<>((again, await) -> task.await(await));
    }

    public static <T> Tasker<T> from(Func0<ITask<T>> supplier) {
        // The supplier is called afresh on every run, and a throw from it fails that run.
        return new Tasker<>((again, await) -> then(await, supplier));
    }

    public static <T> ITask<T> success(T value) {
        return await -> await.onSuccess(value);
    }

    public static <T> ITask<T> error(Throwable e) {
        return await -> await.onError(e);
    }

    public <R> Tasker<R> map(Func1<R, T> func) {
        // A throw from func is caught in then, so it fails the chain instead of reaching the
        // caller.
        return onValue((value, again) -> success(func.call(value)));
    }

    public <R> Tasker<R> taskMap(Func1<ITask<R>, T> func) {
        return onValue((value, again) -> func.call(value));
    }

    /**
     * The stage ends when the action calls the await; the value is handed over unchecked as P.
     */
    @SuppressWarnings("unchecked")
    public <P, R> Tasker<R> hookMap(Action2<P, IAwait<R>> action) {
        // Unlike map, the action may call the await later, for example from another thread.
        return onValue((value, again) -> await -> {
            try {
                action.call((P) value, await);
            } catch (Throwable e) {
                await.onError(e);
            }
        });
    }

    /**
     * Checks the value before it goes on; the flag tells whether this run is a retry or repeat.
     */
    public Tasker<T> detect(Action2<T, Boolean> action) {
        // A throw from the action fails the chain; otherwise the value passes on unchanged.
        return onValue((value, again) -> {
            action.call(value, again);
            return success(value);
        });
    }

    /**
     * Fails with the given error once the chain so far has succeeded.
     */
    public <R> Tasker<R> toError(Throwable e) {
        // An earlier error passes on as it is; the given error replaces only a success.
        return onValue((value, again) -> error(e));
    }

    /**
     * On an error, goes on with the task the function returns.
     */
    public Tasker<T> doOnError(Func1<ITask<T>, Throwable> func) {
        // Successes pass straight through; a throw from func becomes the chain's error.
        return new Tasker<>((again, await) -> source.call(again,
                awaitOf(await::onSuccess, e -> then(await, () -> func.call(e)))));
    }

    /**
     * Only errors of the given class go to the function; others pass on.
     */
    public <E extends Throwable> Tasker<T> doOnError(Class<E> clazz, Func1<ITask<T>, E> func) {
        // Example: with IOException.class, an IllegalStateException skips func and goes on
        // unchanged.
        return doOnError(e -> clazz.isInstance(e) ? func.call(clazz.cast(e)) : Tasker.<T>error(e));
    }

    public Tasker<T> retryWhen(Func1<ITask<T>, Throwable> func) {
        return retryWhen((e, count) -> func.call(e));
    }

    /**
     * On an error, the function gets it with the number of retries made so far; when its task
     * succeeds the chain runs again from its start, when it fails that error goes on.
     */
    public Tasker<T> retryWhen(Func2<ITask<T>, Throwable, Integer> func) {
        // The count starts at 0 for the first failure; every retried run is flagged as again.
        return new Tasker<>((again, await) -> retry(again, await, func, 0));
    }

    private void retry(boolean again, IAwait<T> await, Func2<ITask<T>, Throwable, Integer> func, int count) {
        // Example: three failures, then a success: func sees counts 0, 1, 2 and the fourth run's
        // value goes on.
        source.call(again, awaitOf(await::onSuccess, e -> then(
                awaitOf(ok -> retry(true, await, func, count + 1), await::onError), () -> func.call(e, count))));
    }

    /**
     * On success, the function gets the value; when its task succeeds the chain runs again from
     * its start (with every retry count reset), so the loop only ends with an error.
     */
    public <R> Tasker<T> repeatWithReset(Func1<ITask<R>, T> func) {
        // An anonymous class, not a lambda, so call can call itself to start the next repeat.
        return new Tasker<>(new Action2<Boolean, IAwait<T>>() {
            @Override
            public void call(Boolean again, IAwait<T> await) {
                // Each repeat restarts the source with again true; an error from any run, or from
                // func's task, ends the loop.
                source.call(again, awaitOf(value -> then(
                        awaitOf(ok -> call(true, await), await::onError), () -> func.call(value)), await::onError));
            }
        });
    }

    /**
     * The stages after this one run through the handler's worker thread.
     */
    public Tasker<T> runOnSubThread(ITaskThreadHandler handler) {
        return runOn(handler::handleInSubThread);
    }

    public Tasker<T> runOnMainThread(ITaskThreadHandler handler) {
        return runOn(handler::handleInMainThread);
    }

    private Tasker<T> runOn(Action1<Action0> post) {
        // Both success and error are posted, so later stages run wherever the handler posts them.
        return new Tasker<>((again, await) -> source.call(again, awaitOf(
                value -> post.call(() -> await.onSuccess(value)), e -> post.call(() -> await.onError(e)))));
    }

    @SuppressWarnings("unchecked")
    public <R> ITask<R> toTask() {
        // Each await starts a fresh run with again false; the cast is unchecked, so R must match
        // T.
        return await -> source.call(false, (IAwait<T>) (IAwait<?>) await);
    }

    public void await(Action1<T> onSuccess) {
        // Errors are dropped; use the two-argument form to see them.
        await(onSuccess, e -> {
        });
    }

    public void await(Action1<T> onSuccess, Action1<Throwable> onError) {
        source.call(false, awaitOf(onSuccess, onError));
    }

    private <R> Tasker<R> onValue(Func2<ITask<R>, T, Boolean> func) {
        // Passes this run's again flag on to the stage's function.
        return new Tasker<>((again, await) -> source.call(again,
                awaitOf(value -> then(await, () -> func.call(value, again)), await::onError)));
    }

    // Awaits the task the function makes; an exception from the function is the await's error
    private static <R> void then(IAwait<R> await, Func0<ITask<R>> func) {
        ITask<R> task;
        try {
            task = func.call();
        } catch (Throwable e) {
            await.onError(e);
            return;
        }
        // Awaited outside the try, so an exception thrown while the task runs is not turned into
        // onError.
        task.await(await);
    }

    private static <T> IAwait<T> awaitOf(Action1<T> onSuccess, Action1<Throwable> onError) {
        // Keeps onSuccess and onError; onSubscribe stays the empty one from StubAwait.
        return new StubAwait<T>() {
            @Override
            public void onSuccess(T value) {
                onSuccess.call(value);
            }

            @Override
            public void onError(Throwable e) {
                onError.call(e);
            }
        };
    }

    /**
     * An await that ignores what it gets; subclass it to keep a part.
     */
    public static class StubAwait<T> implements IAwait<T> {

        @Override
        public void onSubscribe(IDisposable disposable) {
        }

        @Override
        public void onSuccess(T value) {
        }

        @Override
        public void onError(Throwable e) {
        }
    }
}
