/*
 * Checks the path from a written log record to the gateway's log center: records are stored in
 * files under the log folder and sent once the gateway is initialized. A sent file is deleted,
 * while a file whose upload is refused is kept. The @Before step installs a LogCenter on the
 * shared gateway server, reports a connected Wi-Fi network, and then starts the activity, and
 * @After closes the server. The tests wait by running the main looper in waitFor and read arrivals
 * through records, which picks the first upload of a given log type. The network context tests use
 * closeWindow to age the detector's statistics window so that the next call closes it.
 */
package com.dc.angry.inner.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IBackendLogService;
import com.dc.angry.api.service.internal.IBackendLogService.NetworkContextLogInfo;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.cross.unity.UnityCrossAdapter;
import com.dc.angry.gateway.GatewayServiceTest;
import com.dc.angry.utils.common.CachePathUtils;
import com.dc.angry.utils.log.Agl;
import com.dc.stub.gateway.GatewayStubServer.Reply;
import com.dc.stub.gateway.LogCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logs written by their machines and sent by their strategies through the gateway to the stand-in's log center,
 * on a Wi-Fi connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GatewayServiceTest.App.class)
public class LogUploadTest {
    private LogCenter center;

    @Before
    public void start() {
        center = LogCenter.install(GatewayServiceTest.App.server);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is made a connected, available Wi-Fi link before the activity starts, so
        // that uploads go ahead.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(AngryActivity.class).setup();
    }

    @After
    public void stop() throws Exception {
        GatewayServiceTest.App.server.close();
    }

    /** Runs the main looper, its clock going on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds, each moving the looper clock 100 ms so delayed posts fire and sleeping
        // 50 ms so background threads advance: at most 30 s of looper time and about 15 s of real
        // time before the final assertion fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static File logFile(String name) {
        // Log files are named by their file_date, which each upload carries in its ext object, so
        // this maps an upload back to its file.
        return new File(CachePathUtils.getLogDirPath(), name);
    }

    private static String[] logFiles(String type) {
        // File names begin with their log type, so a prefix filter lists every file of one type.
        return new File(CachePathUtils.getLogDirPath()).list((dir, name) -> name.startsWith(type));
    }

    private static void failingRequest() throws InterruptedException {
        // Only the body is set, so the request path is empty, which the broken-network record is
        // later matched on.
        IGatewayService.GatewayRequestInfo request = new IGatewayService.GatewayRequestInfo();
        request.setBody("{}");
        AtomicBoolean answered = new AtomicBoolean();
        // The flag is set on answer and on error alike, since only the call's completion matters
        // here.
        Tasker.from(ServiceFinderProxy.findService(IGatewayService.class).distribute(request))
                .await(answer -> answered.set(true), error -> answered.set(true));
        waitFor(answered::get);
    }

    private JSONArray records(String type) {
        // Returns the stack_info array of the first upload whose log_type matches, or null while
        // none has arrived, which is what waitFor polls on.
        return center.logs.stream().filter(log -> type.equals(log.getString("log_type")))
                .map(log -> log.getJSONArray("stack_info")).findFirst().orElse(null);
    }

    @Test
    public void storedLogsAreUploadedOnConnectAndRemovedOnceSent() throws Exception {
        // Four sources are set up: a code log, an error answered to the engine's lookup of an
        // unknown service, an engine crash, and a request expected to fail once the gateway is up.
        Agl.logCode("bad code %d", 7);
        // An error answered to the engine, and an engine crash, which this version drops
        assertTrue(UnityCrossAdapter.invoke(0, "findService", new String[]{"\"NoSuchService\"", "\"\""})[1].contains("NoSuchService"));
        GatewayServiceTest.call(GatewayServiceTest.find("EngineLogService"), "logCrash", "unity", "boom");
        // Uploads begin once the gateway is initialized, so the records written above are stored
        // in files until then.
        GatewayServiceTest.initialize();
        failingRequest();

        waitFor(() -> records("type_code") != null);
        assertTrue(records("type_code").toJSONString().contains("\"bad_code\":\"bad code 7\""));
        assertTrue(records("type_interaction").toJSONString().contains("NoSuchService"));
        assertTrue(records("type_network_broken").stream().anyMatch(record -> "".equals(((JSONObject) record).getString("req_path"))));
        // Exactly these three types arrive; the engine crash adds no log type of its own.
        assertEquals(new HashSet<>(Arrays.asList("type_code", "type_interaction", "type_network_broken")),
                center.logs.stream().map(log -> log.getString("log_type")).collect(Collectors.toSet()));
        // Every upload's file, named by its ext.file_date, must be deleted once it has been sent.
        waitFor(() -> center.logs.stream().noneMatch(log -> logFile(log.getJSONObject("ext").getString("file_date")).exists()));
    }

    @Test
    public void aStoredLogKeepsItsNonAsciiText() throws Exception {
        // Non-ASCII text must survive both the write to the file and the upload, so the record's
        // JSON text is compared directly.
        Agl.logCode("代码出错");
        GatewayServiceTest.initialize();

        waitFor(() -> records("type_code") != null);
        assertTrue(records("type_code").toJSONString().contains("\"bad_code\":\"代码出错\""));
    }

    @Test
    public void aRefusedUploadKeepsItsFile() throws Exception {
        AtomicReference<String> refused = new AtomicReference<>();
        // Replaces the sdkerr handler so every upload gets 500, and records which file the refused
        // upload came from.
        GatewayServiceTest.App.server.register("sdkerr", request -> {
            refused.set(JSON.parseObject(new String(request.body, StandardCharsets.UTF_8)).getJSONObject("ext").getString("file_date"));
            return new Reply("500", "");
        });
        Agl.logCode("kept");
        GatewayServiceTest.initialize();

        waitFor(() -> refused.get() != null);
        // Gives the uploader time to act on the 500 before the check that the file was not
        // deleted.
        Thread.sleep(500);
        assertTrue(logFile(refused.get()).exists());
    }

    @Test
    public void aNetworkContextWindowIsSentAtOnceAndWrittenWhenRefused() throws Exception {
        GatewayServiceTest.initialize();
        // Ages the window that initialize's gateway calls filled, so the failing request below
        // closes it and it is sent at once.
        closeWindow();
        // Every call of the next window fails, and its record is refused
        GatewayServiceTest.App.server.register("adtrace.v2", request -> new Reply("500", ""));
        failingRequest();
        // The first closed window, holding the calls made during initialize, reaches the center.
        waitFor(() -> records("type_network_context") != null);
        // The second window holds only the failing request; with sdkerr now answering code 1, its
        // upload is refused and it is written to a file instead.
        closeWindow();
        GatewayServiceTest.App.server.register("sdkerr", request -> new Reply("1", "{\"code\":1}"));
        failingRequest();

        JSONObject window = records("type_network_context").getJSONObject(0);
        // More than one call is counted, because initialize's traffic is in the window as well as
        // the failing request.
        assertTrue(window.getIntValue("net_total_count") > 1);
        waitFor(() -> logFiles("type_network_context").length == 1);
        JSONObject failedWindow = JSON.parseObject(new String(Files.readAllBytes(logFile(logFiles("type_network_context")[0]).toPath())));
        // The written window has one call, which failed, and an average of 0 because a failed call
        // adds no time.
        assertEquals(1, failedWindow.getIntValue("net_total_count"));
        assertEquals(1, failedWindow.getIntValue("net_err_count"));
        assertEquals(0, failedWindow.getLongValue("average_time"));
    }

    /** Moves the start of the detector's statistics window back past its 5 minutes. */
    private static void closeWindow() throws Exception {
        // The window object and its start_time are private, so reflection reaches them; 301_000 ms
        // is five minutes plus one second.
        Object detector = ServiceFinderProxy.findService(IBackendLogService.class).getNetworkDetector();
        Field window = NetworkLogDetector.class.getDeclaredField("networkStatistics");
        window.setAccessible(true);
        Field startTime = NetworkContextLogInfo.class.getDeclaredField("start_time");
        startTime.setAccessible(true);
        startTime.setLong(window.get(detector), System.currentTimeMillis() - 301_000);
    }

    @Test
    public void theWindowAverageCountsOnlySuccessfulCalls() {
        NetworkContextLogInfo window = new NetworkContextLogInfo();
        // A broken call adds to the total but not to the time, so with no successful call the
        // average is 0, read here through JSON as uploads see it.
        window.newCall();
        window.brokenCall();
        assertEquals(0, JSON.parseObject(JSON.toJSONString(window)).getLongValue("average_time"));
        // Two successes of 300 and 500 ms give (300 + 500) / 2 = 400, so the broken call is left
        // out of the divisor.
        window.newCall();
        window.concat(300);
        window.newCall();
        window.concat(500);
        assertEquals(400, JSON.parseObject(JSON.toJSONString(window)).getLongValue("average_time"));
    }
}
