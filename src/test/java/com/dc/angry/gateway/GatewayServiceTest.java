/*
 * Drives GatewayService through UnityCrossAdapter the way the engine side calls it, against a
 * GatewayStubServer on a loopback port. App builds the assets on the first getAssets call: a
 * temporary zip of src/main/assets whose config.json sends the gateway hosts to that server. Each
 * test then sets up AngryActivity, finds the service by name and calls or awaits its methods. call
 * JSON-encodes every argument and fails on any bridge error. await gives the answered task an id
 * of its own and pumps the main looper until a message for that id arrives. Each App instance
 * starts its own server, and stop closes the one held in App.server.
 */
package com.dc.angry.gateway;

import android.content.res.AssetManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IPushInnerService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.app.AngryApplication;
import com.dc.angry.cross.platform.interaction.Broker;
import com.dc.angry.cross.unity.UnityCrossAdapter;
import com.dc.stub.gateway.GatewayStubServer;
import com.dianchu.chaosgateway.MessageProtos;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gateway's jobs called through the bridge as the game calls them, against the stand-in gateway server
 * (regions east and west, east recommended).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GatewayServiceTest.App.class)
public class GatewayServiceTest {

    /**
     * The SDK's application, with the gateway host of its config.json on a new stand-in server.
     */
    public static class App extends AngryApplication {
        /**
         * Static so tests and subclasses can reach it. Each App instance overwrites it with the
         * server it starts in getAssets, and the test's stop closes it.
         */
        public static GatewayStubServer server;
        /**
         * Built once per App instance; later getAssets calls return the same manager.
         */
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            try {
                // Port 0 lets the server pick a free port, which getPort reads back for the
                // config's host. The edit sets net_config.request_timeout to 1000 in the same
                // object that receives the hosts.
                if (assets == null) assets = assetsWithGatewayOn((server = new GatewayStubServer(0, "east", "west")).getPort(),
                        config -> config.getJSONObject("plugin_gateway_tcp").getJSONObject("config")
                                .getJSONObject("net_config").put("request_timeout", 1000));
            } catch (Exception e) {
                // Checked failures from building the assets are rethrown unchecked, since
                // getAssets declares none.
                throw new IllegalStateException(e);
            }
            return assets;
        }

        // The assets of src/main/assets, the config's gateway host and what edit changes in it
        public static AssetManager assetsWithGatewayOn(int port, Consumer<JSONObject> edit) throws Exception {
            // The zip goes to a temp file with an .apk name, whose path addAssetPath takes below.
            // The file is removed when the JVM exits.
            File apk = File.createTempFile("assets", ".apk");
            apk.deleteOnExit();
            Path dir = Paths.get("src/main/assets");
            // The try closes both the zip stream and the walk's stream, so the zip is complete
            // before it is added below.
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk)); Stream<Path> files = Files.walk(dir)) {
                // Files.walk also yields directories; only regular files become entries. The cast
                // turns the filtered stream's iterator into an Iterable for the for-each.
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    byte[] bytes = Files.readAllBytes(file);
                    // Path.endsWith compares whole name elements, so every file named config.json
                    // at any depth is rewritten, but not a name that merely ends in those letters.
                    if (file.endsWith("config.json")) {
                        // OrderedField keeps keys in file order, so the rewritten JSON lists them
                        // as the file did.
                        JSONObject config = JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), Feature.OrderedField);
                        // Replaces the hosts with the single loopback address. A config missing
                        // any of these objects throws here, and getAssets wraps the failure.
                        config.getJSONObject("plugin_gateway_tcp").getJSONObject("config").getJSONObject("net_config")
                                .put("hosts", Collections.singletonList("127.0.0.1:" + port));
                        // The caller's edit runs after the host is set, so it sees and may change
                        // the whole config.
                        edit.accept(config);
                        bytes = config.toJSONString().getBytes(StandardCharsets.UTF_8);
                    }
                    // Entry names keep the path below src/main/assets under an assets/ prefix; for
                    // example, src/main/assets/a/config.json becomes assets/a/config.json.
                    zip.putNextEntry(new ZipEntry("assets/" + dir.relativize(file)));
                    zip.write(bytes);
                }
            }
            // AssetManager's constructor and addAssetPath are reached by reflection, not called
            // directly.
            AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
            return assets;
        }
    }

    /**
     * Static and only incremented, so await ids differ across all tests in one JVM. It starts at
     * 1000, so the first id handed out is 1001.
     */
    private static long awaiter = 1000;
    /**
     * Bridge reference of GatewayService, found again in each start.
     */
    private long gateway;

    @Before
    public void start() {
        // The activity is built and set up before any service is looked up through the bridge.
        Robolectric.buildActivity(AngryActivity.class).setup();
        gateway = find("GatewayService");
        // The region the last test chose is kept in the preferences
        call(gateway, "cleanRegionCache");
    }

    @After
    public void stop() throws Exception {
        // Closes the server this test's App made; the next test's App opens a new one.
        App.server.close();
    }

    public static long find(String service) {
        // findService on reference 0 answers JSON whose __ref is the found service's reference.
        // The empty string is the extra argument; the pay test passes "google" in its place.
        return JSON.parseObject(call(0, "findService", service, "")).getLongValue("__ref");
    }

    public static String call(long ref, String method, Object... args) {
        // Every argument is JSON-encoded, so a String arrives quoted: west is sent as "west" with
        // its quotes.
        String[] params = new String[args.length];
        for (int i = 0; i < args.length; i++) params[i] = JSON.toJSONString(args[i]);
        // The adapter answers a pair: the value's JSON at index 0 and an error at index 1, which
        // must be null here.
        String[] result = UnityCrossAdapter.invoke(ref, method, params);
        assertNull(result[1]);
        return result[0];
    }

    /**
     * Awaits the task a method answers, as the game does: "onSuccess <value>" or "onError <dumped error>".
     */
    public static String await(long ref, String method, Object... args) throws InterruptedException {
        // Each await gets a fresh id, so a message left over from an earlier call cannot be taken
        // for this one.
        long id = ++awaiter;
        // The method answers a task reference. That task's await receives a callback object whose
        // __ref is the new id, and the outcome comes back as an InvokeMessage addressed to that
        // id.
        call(JSON.parseObject(call(ref, method, args)).getLongValue("__ref"), "await", new JSONObject().fluentPut("__ref", id));
        // 200 rounds with 50 ms sleeps wait about 10 seconds before failing.
        for (int i = 0; i < 200; i++) {
            // Runs the work posted to the main looper, so callbacks queued there reach the
            // adapter.
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every queued message each round; messages for other ids are dropped.
            for (Object message; (message = UnityCrossAdapter.consume()) != null; ) {
                if (message instanceof Broker.InvokeMessage && ((Broker.InvokeMessage) message).refId == id) {
                    // The message's method is the callback name (onSuccess or onError) and its
                    // first parameter is the value's JSON, giving for example "onSuccess {}".
                    return ((Broker.InvokeMessage) message).method + " " + ((Broker.InvokeMessage) message).params[0];
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(method + " was never answered");
    }

    public static void initialize() throws InterruptedException {
        // initializeSDK must answer an empty object; every test calls this before using the
        // gateway.
        assertEquals("onSuccess {}", await(find("PackageService"), "initializeSDK"));
    }

    private static JSONObject request(String body) {
        // A request to service game at path Echo carrying body. The assertions below show the
        // server returns the body unchanged.
        return new JSONObject().fluentPut("servicePath", "game").fluentPut("httpPath", "Echo").fluentPut("body", body);
    }

    private static String answer(String body) {
        // JSONObject(true) keeps insertion order, so body is printed before header, as in the
        // service's answer; the header carries Gw-Code 1.
        return "onSuccess " + JSON.toJSONString(new JSONObject(true).fluentPut("body", body)
                .fluentPut("header", Collections.singletonMap("Gw-Code", "1")));
    }

    @Test
    public void initializeConnectsThroughTheRouteToTheRecommendedRegion() throws Exception {
        initialize();
        // After initialize, the current region is east with regionId 1.
        assertEquals("{\"regionId\":1,\"regionName\":\"east\"}", call(gateway, "getCurrentRegion"));
    }

    @Test
    public void regionsAreListedAndOneIsChosen() throws Exception {
        initialize();
        // The regions come back in the order the server was given them.
        assertEquals("onSuccess [\"east\",\"west\"]", await(gateway, "getRegionList"));
        assertEquals("onSuccess {}", await(gateway, "chooseRegion", "west"));
        // Choosing west makes it current, with regionId 2.
        assertEquals("{\"regionId\":2,\"regionName\":\"west\"}", call(gateway, "getCurrentRegion"));
    }

    @Test
    public void cleaningTheRegionCacheForgetsTheChosenRegion() throws Exception {
        initialize();
        call(gateway, "cleanRegionCache");
        // Once the cache is cleaned, the bridge answers null for the current region.
        assertNull(call(gateway, "getCurrentRegion"));
    }

    @Test
    public void distributeAnswersWithTheGameServersAnswer() throws Exception {
        initialize();
        assertEquals(answer("{\"a\":1}"), await(gateway, "distribute", request("{\"a\":1}")));
    }

    @Test
    public void distributeToSendsThroughTheChosenRegion() throws Exception {
        // The game server answers the Gw-Key it got: the app key and the region's id
        App.server.register("game", request -> new GatewayStubServer.Reply("1", request.headers.get("Gw-Key")));
        initialize();
        // Also with no region kept
        call(gateway, "cleanRegionCache");
        // distributeTo west sends Gw-Key local_app_key2, the app key plus west's id 2. The later
        // distribute still goes through east (id 1), so distributeTo leaves the current region as
        // it was.
        assertEquals(answer("local_app_key2"), await(gateway, "distributeTo", request("{}"), "west"));
        assertEquals(answer("local_app_key1"), await(gateway, "distribute", request("{}")));
    }

    @Test
    public void aBadPathEndsInARequestError() throws Exception {
        initialize();
        // An empty servicePath matches no handler on the server.
        String answer = await(gateway, "distribute", request("{}").fluentPut("servicePath", ""));
        // Only the start of the dumped error is compared; the rest of the error follows after the
        // message.
        assertTrue(answer, answer.startsWith("onError {\"msg\":\"Network request failed. (code:404, stack: 204101)\""));
    }

    @Test
    public void aPushReachesThePushServiceOnlyWhenOneIsRegistered() throws Exception {
        initialize();
        // Sent before any push service is registered; the final check shows this push is not
        // recorded.
        App.server.push("notice", "dropped");
        // The connection goes on answering; its answers come after the push
        assertEquals(answer("{}"), await(gateway, "distribute", request("{}")));
        List<String> pushes = new ArrayList<>();
        // Registered on the default container after initialize, with an empty extra.
        ServiceFinderProxy.getServiceDispatcher().getDefaultServiceContainer().register(IPushInnerService.class, "", new IPushInnerService() {
            @Override
            public void handlePushRespond(int cmd, MessageProtos.Message message) {
                // Records the path and UTF-8 body, for example "notice hello".
                pushes.add(message.getServicePath() + " " + message.getBody().toStringUtf8());
            }

            @Override
            public void connectPushWithCache() {
            }
        });
        App.server.push("notice", "hello");
        // Awaiting an answer that follows the push ensures the push was handled before pushes is
        // read.
        assertEquals(answer("{}"), await(gateway, "distribute", request("{}")));
        // Only the push sent after registration arrives.
        assertEquals(Collections.singletonList("notice hello"), pushes);
    }
}
