package com.dc.angry.example;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.cross.platform.interaction.Broker;
import com.dc.angry.cross.unity.UnityCrossAdapter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's (C#) side of the bridge, played from standard input (bin/start).
 * Robolectric is the host: the manifest's AngryApplication inits the SDK, AngryActivity is created, started
 * and resumed and binds the root object (INativePreset) at reference id 0.
 * Each line: [refId, "method", arg...] calls UnityCrossAdapter.invoke with each argument's JSON text
 * (an argument "$" stands for the answer of the line before), ["unref", id] calls unref,
 * ["activity", "pause"|"resume"|"stop"|"start"|"restart"|"destroy"|"back"] drives the activity, and
 * ["activity", "grant"|"deny"] answers the last permission request as the user would. After each line the
 * engine calls drained from consume() and the started Intents are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class StartExample {

    /**
     * Set by settle() when a permission request Intent starts. Until one does, "grant" or "deny"
     * fails on null and is printed as an error.
     */
    private static Intent permissionRequest;
    /**
     * Reference ids that have received an engine call; an "await" line waits until its awaiter is
     * among them.
     */
    private static final Set<Long> answered = new HashSet<>();

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Exit code 0 only when play() passed.
        System.exit(JUnitCore.runClasses(StartExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // a phone on Wi-Fi: the log uploads wait for it
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<AngryActivity> activity = Robolectric.buildActivity(AngryActivity.class).setup();
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String last = null;
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                JSONArray call = JSON.parseArray(line);
                if ("unref".equals(call.get(0))) {
                    UnityCrossAdapter.unref(call.getLongValue(1));
                    System.out.println("unref " + call.getLongValue(1));
                } else if ("activity".equals(call.get(0))) {
                    drive(activity, call.getString(1));
                    System.out.println("activity " + call.getString(1));
                } else {
                    // Items after [refId, "method"] are the arguments, so a line of fewer than two
                    // items fails here and is printed.
                    String[] params = new String[call.size() - 2];
                    for (int i = 0; i < params.length; i++) {
                        // "$" is the previous answer, which is already JSON text. Other items are
                        // encoded, so "x" becomes "\"x\"" and 1 becomes "1".
                        params[i] = "$".equals(call.get(i + 2)) ? last : JSON.toJSONString(call.get(i + 2));
                    }
                    String[] result = UnityCrossAdapter.invoke(call.getLongValue(0), call.getString(1), params);
                    // After a failed call, last is null, so a following "$" passes null.
                    last = result[0];
                    System.out.println(result[1] == null ? "= " + result[0] : "! " + result[1]);
                    // as the game does, the next call waits for the awaited task's answer (10 s at most)
                    if ("await".equals(call.getString(1))) {
                        // An await line must give its awaiter as an object with "__ref" in the
                        // third item.
                        long awaiter = call.getJSONObject(2).getLongValue("__ref");
                        // Each settle sleeps at least 500 ms, so 20 rounds are the 10 s limit. The
                        // loop ends early once the awaiter is answered.
                        for (int i = 0; i < 20 && !answered.contains(awaiter); i++) {
                            settle();
                        }
                    }
                }
            } catch (Throwable e) {
                System.out.println("! " + e);
            }
            settle();
        }
        // at the end of the input, the work still pending (such as the log uploads 5 s after a connect) runs out
        for (int i = 0; i < 12; i++) {
            settle();
        }
    }

    private static void drive(ActivityController<AngryActivity> activity, String step) {
        switch (step) {
            case "pause": activity.pause(); break;
            case "resume": activity.resume(); break;
            case "stop": activity.stop(); break;
            case "start": activity.start(); break;
            case "restart": activity.restart(); break;
            case "destroy": activity.destroy(); break;
            // Back is sent to the activity directly; it is not a lifecycle step of the controller.
            case "back": activity.get().onBackPressed(); break;
            case "grant": answerPermissions(activity.get(), permissionRequest, true); break;
            case "deny": answerPermissions(activity.get(), permissionRequest, false); break;
            default: throw new IllegalArgumentException(step);
        }
    }

    /** Answers a permission request through the activity's result, as the system's permission screen does. */
    public static void answerPermissions(Activity activity, Intent request, boolean grant) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granted in the application before the result arrives, so permission checks made
            // while handling the result already see it.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Lets the main looper and the background work run for a while, then prints the engine calls and Intents. */
    private static void settle() throws InterruptedException {
        // Ten 50 ms steps advance the looper clock by 500 ms, while background threads also get
        // 500 ms of real time.
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Object message; (message = UnityCrossAdapter.consume()) != null; ) {
            System.out.println("engine <- " + JSON.toJSONString(message));
            // Every engine call marks its target reference as answered, which the await wait in
            // play() checks.
            answered.add(((Broker.Message) message).refId);
        }
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("intent " + intent.toUri(0));
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                permissionRequest = intent;
            }
        }
    }
}
