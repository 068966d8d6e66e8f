/*
 * Unit tests of Tasker chains, each read through results, which awaits once and puts every
 * delivered value and error into one list. They cover lazy sources that run again on each await,
 * map, taskMap and hookMap, thrown exceptions turned into errors and recovered by doOnError, the
 * counts retryWhen and repeatWithReset pass, toError, and stages handed to an ITaskThreadHandler.
 */
package com.dc.angry.base.task;

import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.task.api.ITaskThreadHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TaskerTest {

    private static class Stop extends RuntimeException {
    }

    // Every result the chain delivers: values, and errors as they are
    private static List<Object> results(Tasker<?> tasker) {
        List<Object> results = new ArrayList<>();
        // One list takes both callbacks, so its single entry shows whether the chain gave a value
        // or an error.
        tasker.await(results::add, results::add);
        return results;
    }

    @Test
    public void valuesRunOnEachAwaitThroughMapTaskMapAndHookMap() {
        // An array, so the lambda can change it; it counts the source's runs.
        int[] runs = {0};
        Tasker<String> tasker = Tasker.just(() -> ++runs[0])
                .map(v -> v * 10)
                .taskMap(v -> Tasker.success(v + 1))
                .<Integer, String>hookMap((v, await) -> await.onSuccess("got " + v));
        // Building the chain runs nothing. Each await runs the source again: 1 → 10 → 11 on the
        // first await, 2 → 20 → 21 on the second.
        assertEquals(0, runs[0]);
        assertEquals(Collections.singletonList("got 11"), results(tasker));
        assertEquals(Collections.singletonList("got 21"), results(tasker));
    }

    @Test
    public void thrownExceptionsBecomeErrorsThatDoOnErrorHandles() {
        Stop stop = new Stop();
        List<Integer> later = new ArrayList<>();
        Tasker<Integer> failing = Tasker.just(1).map(v -> {
            throw stop;
        });
        // Once map throws, later stages are skipped, so later.add never runs and the same
        // exception arrives as the error.
        assertEquals(Collections.singletonList(stop), results(failing.map(v -> later.add(v))));
        assertEquals(Collections.singletonList(stop), results(Tasker.from(() -> {
            throw stop;
        })));
        assertEquals(Collections.singletonList(stop), results(Tasker.empty().hookMap((v, await) -> {
            throw stop;
        })));
        assertTrue(later.isEmpty());

        // doOnError replaces the error with the task it returns, here 7.
        assertEquals(Collections.singletonList(7), results(failing.doOnError(e -> Tasker.success(7))));
        // With a class, only errors of that class are handled; others go on to the next handler
        assertEquals(Collections.singletonList(8), results(failing
                .doOnError(IllegalStateException.class, e -> Tasker.success(-1))
                .doOnError(Stop.class, e -> Tasker.success(8))));
    }

    @Test
    public void retryWhenRunsTheChainAgainUntilItsTaskFails() {
        int[] runs = {0};
        List<Integer> counts = new ArrayList<>();
        Tasker<Integer> flaky = Tasker.just(() -> {
            if (++runs[0] < 3) {
                throw new Stop();
            }
            return runs[0];
        });
        // Runs 1 and 2 throw. retryWhen gets counts 0 and 1, and its successful task reruns the
        // chain, so run 3 gives 3.
        assertEquals(Collections.singletonList(3), results(flaky.retryWhen((e, count) -> {
            counts.add(count);
            return Tasker.success(null);
        })));
        assertEquals(Arrays.asList(0, 1), counts);

        IllegalStateException giveUp = new IllegalStateException();
        runs[0] = 0;
        // When the handler's task fails, its error ends the chain after a single run.
        assertEquals(Collections.singletonList(giveUp), results(flaky.retryWhen(e -> Tasker.error(giveUp))));
        assertEquals(1, runs[0]);
    }

    @Test
    public void repeatWithResetRunsAgainFlaggedForDetectWithRetriesReset() {
        List<Boolean> flags = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        int[] runs = {0};
        Tasker<Integer> tasker = Tasker.<Integer>empty()
                .detect((v, again) -> flags.add(again))
                .map(v -> {
                    if (++runs[0] % 2 == 1) {
                        throw new IllegalStateException();
                    }
                    return runs[0];
                })
                .retryWhen((e, count) -> {
                    counts.add(count);
                    return Tasker.success(null);
                })
                .repeatWithReset(v -> v < 6 ? Tasker.success(v) : Tasker.error(new Stop()))
                .doOnError(Stop.class, e -> Tasker.success(runs[0]));
        // Runs 1, 3 and 5 throw and are retried, each with count 0 because repeatWithReset resets
        // it. Runs 2 and 4 repeat. Run 6 gives 6, which the repeat function turns into Stop, and
        // doOnError answers runs[0], which is 6.
        assertEquals(Collections.singletonList(6), results(tasker));
        // detect is called on all six runs, retries included, and sees false only on the first.
        assertEquals(Arrays.asList(false, true, true, true, true, true), flags);
        assertEquals(Arrays.asList(0, 0, 0), counts);
    }

    @Test
    public void toErrorFailsOnlyAfterSuccess() {
        Stop stop = new Stop();
        IllegalStateException first = new IllegalStateException();
        // toError turns a success into the given error.
        assertEquals(Collections.singletonList(stop), results(Tasker.just(1).toError(stop)));
        // An error that is already there passes on unchanged.
        assertEquals(Collections.singletonList(first), results(Tasker.from(Tasker.error(first)).toError(stop)));
    }

    @Test
    public void laterStagesRunThroughTheThreadHandler() {
        List<Action0> sub = new ArrayList<>();
        List<Action0> main = new ArrayList<>();
        ITaskThreadHandler handler = new ITaskThreadHandler() {
            @Override
            public void handleInSubThread(Action0 action) {
                sub.add(action);
            }

            @Override
            public void handleInMainThread(Action0 action) {
                main.add(action);
            }
        };
        List<String> seen = new ArrayList<>();
        Stop stop = new Stop();
        // runOnSubThread hands the later stages to handleInSubThread and runOnMainThread to
        // handleInMainThread. The handler only stores these actions, so the test runs them by
        // hand.
        Tasker.just("a").runOnSubThread(handler)
                .map(v -> seen.add("map " + v))
                .toError(stop)
                .runOnMainThread(handler)
                .await(v -> seen.add("value"), e -> seen.add(e == stop ? "error" : "other"));

        // Nothing runs until the stored sub-thread action is called.
        assertTrue(seen.isEmpty() && main.isEmpty());
        sub.remove(0).call();
        assertEquals(Collections.singletonList("map a"), seen);
        // toError's error reaches the error callback only when the main-thread action runs.
        main.remove(0).call();
        assertEquals(Arrays.asList("map a", "error"), seen);
        // Each switch stored exactly one action.
        assertTrue(sub.isEmpty() && main.isEmpty());
    }
}
