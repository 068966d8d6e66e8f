package com.dc.angry.utils.common;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on shared thread pools: fixed pools kept per size, one cached pool, one single thread.
 * Their threads are daemons, so they never keep the process alive on their own.
 */
public final class ThreadUtils {

    /**
     * Threads are unnamed daemons, so process exit does not wait for queued or running tasks.
     */
    private static final ThreadFactory DAEMON = runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    };
    /**
     * Guarded by synchronizing on the map itself. Pools are made on first use, one per size, and
     * never shut down.
     */
    private static final Map<Integer, ExecutorService> FIXED_POOLS = new HashMap<>();
    private static final ExecutorService CACHED_POOL = Executors.newCachedThreadPool(DAEMON);
    private static final ExecutorService SINGLE_POOL = Executors.newSingleThreadExecutor(DAEMON);
    private static final ScheduledExecutorService DELAY_POOL = Executors.newSingleThreadScheduledExecutor(DAEMON);
    /**
     * 2 × cores + 1, e.g. 9 on a four-core device. executeByFixed callers passing that size share
     * this same pool.
     */
    private static final int IO_POOL_SIZE = 2 * Runtime.getRuntime().availableProcessors() + 1;

    private ThreadUtils() {
    }

    /**
     * A unit of work; once cancelled, a run that has not started yet does nothing. A throw from
     * exec is printed and does not end the pool's thread.
     */
    public abstract static class SimpleTask<T> implements Runnable {

        /**
         * volatile, so a cancel from another thread is seen by the pool thread.
         */
        private volatile boolean cancelled;

        public abstract void exec();

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // A cancel after this check does not stop an exec that is already running.
            if (cancelled) {
                return;
            }
            try {
                exec();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static <T> void executeByFixed(int size, SimpleTask<T> task) {
        ExecutorService pool;
        // Lookup and put under one lock, so two callers never create two pools of one size.
        synchronized (FIXED_POOLS) {
            pool = FIXED_POOLS.get(size);
            if (pool == null) {
                // A size of zero or less throws here, and nothing is stored.
                pool = Executors.newFixedThreadPool(size, DAEMON);
                FIXED_POOLS.put(size, pool);
            }
        }
        pool.execute(task);
    }

    public static <T> void executeByCached(SimpleTask<T> task) {
        CACHED_POOL.execute(task);
    }

    /**
     * After the delay the task is handed to the cached pool, so a slow task does not hold back
     * other delayed ones.
     */
    public static <T> void executeByCachedWithDelay(SimpleTask<T> task, long delay, TimeUnit unit) {
        DELAY_POOL.schedule(() -> CACHED_POOL.execute(task), delay, unit);
    }

    public static <T> void executeBySingle(SimpleTask<T> task) {
        // Tasks given here run one at a time, in the order they were submitted.
        SINGLE_POOL.execute(task);
    }

    public static <T> void executeByIo(SimpleTask<T> task) {
        executeByFixed(IO_POOL_SIZE, task);
    }
}
