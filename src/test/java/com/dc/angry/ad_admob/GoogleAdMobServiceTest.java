/*
 * Each test clears AdMobManager's kept instance, resets RewardedAd's load error and early close,
 * starts the activity through EngineSide, and finds the service from the bridge's root reference.
 * Arguments go out as JSON strings. A task from create or show is awaited with a new awaiter id,
 * and answer polls the main looper and the adapter's outgoing messages until one arrives for that
 * id. The tests check the created ad's reference and codes, status after show and destroy, what
 * pause and resume set on IronSource, and that a second show is refused while the first runs.
 */
package com.dc.angry.ad_admob;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.cross.platform.interaction.Broker;
import com.dc.angry.cross.reference.NativeReferenceManager;
import com.dc.angry.cross.unity.UnityCrossAdapter;
import com.dc.angry.inner.EngineSide;
import com.dc.libs_ad_admob.AdMobManager;
import com.dc.libs_ad_admob.utils.Singleton2;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.ironsource.mediationsdk.IronSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static com.dc.angry.inner.EngineSide.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game asks the AdManagerService "google" through the bridge for rewarded ads; whether a load
 * fails or the user closes an ad early are settings of the ad stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleAdMobServiceTest {

    private ActivityController<AngryActivity> activity;
    private long ads;
    /**
     * await adds one to this before each use, so the ids start at 1301 and each answer is matched
     * by its own refId.
     */
    private long awaiter = 1300;

    @Before
    public void start() throws Exception {
        // AdMobManager keeps its instance for the process; each test starts from a new one.
        Field instance = Singleton2.class.getDeclaredField("storedInstance");
        instance.setAccessible(true);
        instance.set(AdMobManager.Companion, null);
        // -1 is the setting under which create succeeds, and the created answer then carries code
        // -1.
        RewardedAd.setLoadErrorCode(-1);
        RewardedAd.setClosedEarly(false);
        activity = EngineSide.start();
        // findService takes the service name and the extra, each as a JSON string, and answers
        // {"__ref":n}; ref keeps n.
        ads = ref(call(NativeReferenceManager.ROOT_REF_ID, "findService", "\"AdManagerService\"", "\"google\""));
    }

    private static long ref(String json) {
        // fastjson's getLongValue gives 0 when __ref is absent.
        return JSON.parseObject(json).getLongValue("__ref");
    }

    /** Awaits the task the call gives, as the game does, and returns the awaiter's id. */
    private long await(String method, String param) {
        // The call answers with a task reference. Calling await on it with a new awaiter reference
        // makes the service answer later by invoking that awaiter. param is JSON-encoded, so "" is
        // sent as "\"\"".
        call(ref(call(ads, method, JSON.toJSONString(param))), "await", "{\"__ref\":" + ++awaiter + "}");
        return awaiter;
    }

    /** Waits for the awaiter's answer: the created ad, null for a show's success, or the error. */
    private static JSONObject answer(long awaiter) throws InterruptedException {
        // At most 300 rounds with 10 ms sleeps, about 3 seconds, so answers posted later still
        // arrive.
        for (int i = 0; i < 300; i++) {
            // idle runs the main looper's pending messages, so posts to the main thread are sent
            // before the queue is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Messages for other awaiters are consumed and lost here, so a test must read answers
            // in the order they come.
            for (Object message; (message = UnityCrossAdapter.consume()) != null; ) {
                if (message instanceof Broker.InvokeMessage && ((Broker.InvokeMessage) message).refId == awaiter) {
                    // params[0] is the JSON of the value or error handed to the awaiter.
                    return JSON.parseObject(((Broker.InvokeMessage) message).params[0]);
                }
            }
            Thread.sleep(10);
        }
        fail("no answer for " + awaiter);
        // fail throws, so this return is never reached; Java still needs it.
        return null;
    }

    private JSONObject create() throws InterruptedException {
        return answer(await("create", "ca-app-pub-0000000000000000/0000000000"));
    }

    @Test
    public void createGivesAReadyAdAndAnEmptyIdItsParameterError() throws Exception {
        JSONObject created = create();
        // The first ad made after the reset gets ref "0".
        assertEquals("0", created.getString("ref"));
        assertEquals(-1, created.getIntValue("code"));
        // An empty unit id gives sdkCode 103004 and no ad.
        assertEquals(103004, answer(await("create", "")).getIntValue("sdkCode"));
    }

    @Test
    public void showEndsInSuccessAfterTheRewardAndTheAdIsGone() throws Exception {
        String ad = create().getString("ref");
        assertEquals("true", call(ads, "getStatus", JSON.toJSONString(ad)));
        // show's task succeeds with null, and afterwards getStatus no longer reports the ad as
        // ready.
        assertNull(answer(await("show", ad)));
        assertEquals("false", call(ads, "getStatus", JSON.toJSONString(ad)));
    }

    @Test
    public void destroyRemovesTheAd() throws Exception {
        String ad = create().getString("ref");
        call(ads, "destroy", JSON.toJSONString(ad));
        // After destroy the status reads false, as it does after a show.
        assertEquals("false", call(ads, "getStatus", JSON.toJSONString(ad)));
    }

    @Test
    public void pauseAndResumeOfTheActivityReachTheAds() {
        activity.pause();
        // Pausing clears IronSource's resumed activity, and resuming sets it to this activity
        // again.
        assertNull(IronSource.resumedActivity);
        activity.resume();
        assertSame(activity.get(), IronSource.resumedActivity);
    }

    @Test
    public void aFailedLoadGivesNoAdButTheSdkError() throws Exception {
        // Load error 3 comes back as code 3 with message NO_FILL and no ad reference.
        RewardedAd.setLoadErrorCode(3);
        JSONObject created = create();
        assertNull(created.getString("ref"));
        assertEquals(3, created.getIntValue("code"));
        assertEquals("NO_FILL", created.getString("msg"));
    }

    @Test
    public void aShowClosedBeforeTheRewardFails() throws Exception {
        String ad = create().getString("ref");
        RewardedAd.setClosedEarly(true);
        // Closing the ad before the reward fails the show with sdkCode 103003.
        assertEquals(103003, answer(await("show", ad)).getIntValue("sdkCode"));
    }

    @Test
    public void oneAdIsShownAtATime() throws Exception {
        String first = create().getString("ref");
        String second = create().getString("ref");
        long firstShow = await("show", first);
        // Runs the main looper so the first show is under way before the second one is asked for.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // While the first ad shows, the second show fails with 103003. Once the first show
        // succeeds, the same ad can be shown.
        assertEquals(103003, answer(await("show", second)).getIntValue("sdkCode"));
        assertNull(answer(firstShow));
        assertNull(answer(await("show", second)));
    }
}
