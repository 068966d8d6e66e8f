package com.dc.angry.inner;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.cross.platform.interaction.Broker;
import com.dc.angry.cross.reference.NativeReferenceManager;
import com.dc.angry.cross.unity.UnityCrossAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's side of the bridge in the tests: starts the activity, calls services found by name
 * from the root object, and reads the calls the program makes to the engine.
 */
public final class EngineSide {

    private EngineSide() {
    }

    /** Starts the game's activity and drops what earlier tests left for the engine. */
    public static ActivityController<AngryActivity> start() {
        // setup() takes the activity through create, start and resume.
        ActivityController<AngryActivity> activity = Robolectric.buildActivity(AngryActivity.class).setup();
        // The loop body is empty on purpose: consume() is called until the queue is empty.
        while (UnityCrossAdapter.consume() != null) {
        }
        return activity;
    }

    public static long find(String serviceName) {
        // Arguments are JSON text, so the name is quoted and the empty extra is "\"\"". The
        // answer's __ref is the handle for later calls.
        return JSON.parseObject(call(NativeReferenceManager.ROOT_REF_ID, "findService", "\"" + serviceName + "\"", "\"\""))
                .getLongValue("__ref");
    }

    /** Calls with each argument's JSON text and returns the answer's, failing on an error. */
    public static String call(long refId, String method, String... params) {
        String[] result = UnityCrossAdapter.invoke(refId, method, params);
        // The error text is the failure message, so a failing call shows why.
        assertNull(result[1], result[1]);
        return result[0];
    }

    /** The engine calls made within a second, while the main looper and background work run. */
    public static List<Broker.InvokeMessage> calls() throws InterruptedException {
        List<Broker.InvokeMessage> calls = new ArrayList<>();
        // 20 rounds of 50 ms come to about a second. All rounds always run, so late calls are
        // caught, and messages that are not InvokeMessage are skipped.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object message; (message = UnityCrossAdapter.consume()) != null; ) {
                if (message instanceof Broker.InvokeMessage) {
                    calls.add((Broker.InvokeMessage) message);
                }
            }
            Thread.sleep(50);
        }
        return calls;
    }
}
