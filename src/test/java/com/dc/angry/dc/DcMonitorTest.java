/*
 * Checks that monitor events reach the server's event path and how refused events are kept and
 * sent again. Before each test `LogCenter` is installed on the shared test server to record every
 * event it receives, and then the activity is set up so the SDK boots. `sent()` reduces the
 * recorded events to their `event_id`s. `unsent()` reads the preference that caches events not yet
 * delivered. Tests call `GatewayServiceTest.initialize()` to connect, then wait for the ids they
 * expect, since delivery is asynchronous.
 */
package com.dc.angry.dc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.gateway.GatewayServiceTest;
import com.dc.angry.utils.sp.PreferManager;
import com.dc.stub.gateway.GatewayStubServer.Reply;
import com.dc.stub.gateway.LogCenter;
import com.dc.stub.gateway.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import static com.dc.angry.inner.log.LogUploadTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Monitor events sent through the gateway to the stand-in's monitor path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GatewayServiceTest.App.class)
public class DcMonitorTest {
    /**
     * Recorder installed anew before each test; its `events` list is read by `sent()` and by
     * direct index.
     */
    private LogCenter center;

    @Before
    public void start() {
        // Installed before the activity is set up, so the recording handler is already in place
        // when the SDK starts.
        center = LogCenter.install(GatewayServiceTest.App.server);
        Robolectric.buildActivity(AngryActivity.class).setup();
    }

    @After
    public void stop() throws Exception {
        // The server is shared through the static `App` field, so it is closed after every test.
        GatewayServiceTest.App.server.close();
    }

    private List<String> sent() {
        // Ids come in the same order as `center.events`, so an index found here also selects the
        // matching event object.
        return center.events.stream().map(event -> event.getString("event_id")).collect(Collectors.toList());
    }

    private static String unsent() {
        // Gives the cached events as JSON object text keyed by event id; "{}" stands for no
        // preference stored, which is the empty case the tests compare against.
        return PreferManager.useEvents().get("unsend_events", "{}");
    }

    @Test
    public void theEngineAndTheMonitorServiceReachTheMonitorPath() throws Exception {
        GatewayServiceTest.initialize();
        // The expected `reserve1` below is exactly this `data` object serialized, `{"level":3}`.
        JSONObject param = new JSONObject().fluentPut("data", new JSONObject().fluentPut("level", 3));
        // The first path is the engine bridge: `doMonitor` is called on the `DcMonitor` service
        // found through the gateway test helpers.
        GatewayServiceTest.call(GatewayServiceTest.find("DcMonitor"), "doMonitor", "level up", "event_engine", param);
        // The second path is the Java `IMonitorService`, with a null parameter.
        ServiceFinderProxy.findService(IMonitorService.class, "dianchu").doMonitor("paid", "event_service", null);

        // Both sends are asynchronous, so the test polls until both ids have been recorded.
        waitFor(() -> sent().containsAll(Arrays.asList("event_engine", "event_service")));
        JSONObject event = center.events.get(sent().indexOf("event_engine"));
        // Four fields are joined with spaces so a single assertion checks all of them.
        assertEquals("custom_event level up {\"level\":3} local_ad_uuid", event.getString("path") + " "
                + event.getString("event_name") + " " + event.getString("reserve1") + " " + event.getString("ad_uuid"));
    }

    @Test
    public void theRegionFetchAndADeviceLoginAreMappedToTheirEvents() throws Exception {
        // Sent once per device; an earlier test of this process has sent them
        for (String id : new String[]{"event_7", "event_8", "event_9", "event_10"}) {
            // Setting each id's flag to 0 lets the once-per-device guard allow these events again.
            PreferManager.useEvents().set(id, 0);
        }
        // Lets the server answer the login request below.
        UserCenter.install(GatewayServiceTest.App.server);
        GatewayServiceTest.initialize();
        // Reference 0 is the root object, and `__ref` in the reply is the id of the `LoginService`
        // ("device") instance it returned.
        long login = JSON.parseObject(GatewayServiceTest.call(0, "findService", "LoginService", "device")).getLongValue("__ref");
        // Login must succeed before the mapped events can all be expected.
        assertTrue(GatewayServiceTest.await(login, "login").startsWith("onSuccess"));

        waitFor(() -> sent().containsAll(Arrays.asList("event_7", "event_8", "event_9", "event_10")));
    }

    @Test
    public void aRefusedEventIsCachedAndSentAgainAfterAWait() throws Exception {
        GatewayServiceTest.initialize();
        // Written on the server's thread and read on the test thread.
        List<String> cacheAtEachTry = new CopyOnWriteArrayList<>();
        GatewayServiceTest.App.server.register("adtrace.v2", request -> {
            // Every other event passes straight through to the recorder, so only `event_retry` is
            // refused.
            if (!new String(request.body, StandardCharsets.UTF_8).contains("event_retry")) {
                return center.event(request);
            }
            // Snapshot of the cache at the moment of each try.
            cacheAtEachTry.add(unsent());
            // The first try gets a 500 and is refused. Any later try is recorded, so `sent()` only
            // contains `event_retry` after a resend.
            return cacheAtEachTry.size() == 1 ? new Reply("500", "") : center.event(request);
        });
        ServiceFinderProxy.findService(IMonitorService.class, "dianchu").doMonitor("retry", "event_retry", null);

        waitFor(() -> sent().contains("event_retry"));
        // At the first try nothing was cached yet.
        assertEquals("{}", cacheAtEachTry.get(0));
        // By the second try the refused event had been cached.
        assertTrue(cacheAtEachTry.get(1).contains("event_retry"));
        // After the resend succeeds, the cached entry is removed.
        waitFor(() -> !unsent().contains("event_retry"));
    }

    @Test
    public void cachedEventsAreSentOnTheNextConnect() throws Exception {
        // What a send refused in an earlier run left
        JSONObject event = new JSONObject().fluentPut("path", "custom_event").fluentPut("data", new JSONObject().fluentPut("event_id", "event_cached"));
        // The cache is seeded before `initialize()`, so the connect made there has an event to
        // flush.
        PreferManager.useEvents().set("unsend_events", new JSONObject().fluentPut("event_cached", event).toJSONString());
        GatewayServiceTest.initialize();

        waitFor(() -> sent().contains("event_cached"));
        // Once the event is delivered, the cache goes back to the empty "{}".
        waitFor(() -> "{}".equals(unsent()));
    }
}
