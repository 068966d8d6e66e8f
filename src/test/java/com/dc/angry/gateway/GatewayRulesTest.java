/*
 * Tests the gateway's request rules against a local gateway server with regions east (id 1) and
 * west (id 2). `start()` boots the activity, looks up the outer and inner gateway services and
 * clears the region cache. It then registers a "game" handler that echoes the `Gw-Key` header, so
 * `regionKey()` reveals which region served a request. `result()` turns any `ITask` into its value
 * or error by pumping the main looper. The tests cover signing, the compress/encrypt codec,
 * server-code mapping, timeout and disconnect failures, refused parallel connects, region choice
 * and per-host route ports.
 */
package com.dc.angry.gateway;

import android.os.Looper;

import com.dc.angry.api.interfaces.gateway.IDataProcessor;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IGatewayService.GatewayEx;
import com.dc.angry.api.service.external.IGatewayService.GatewayRequestInfo;
import com.dc.angry.api.service.external.IGatewayService.GatewayRespondInfo;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.gateway.bean.RouteItemData;
import com.dc.angry.gateway.bean.TcpClientConfig;
import com.dc.angry.gateway.router.TcpConnector;
import com.dc.angry.utils.sp.PreferManager;
import com.dc.stub.gateway.GatewayStubServer.Reply;
import com.dianchu.chaosgateway.MessageProtos.CompressType;
import com.dianchu.chaosgateway.MessageProtos.DataHandleType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the gateway's jobs rest on, against the stand-in gateway server (regions east and west).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GatewayServiceTest.App.class)
public class GatewayRulesTest {
    /**
     * Public gateway used to send requests and read the current region.
     */
    private IGatewayService gateway;
    /**
     * Inner service used for the codec and for simulating a network loss.
     */
    private IGatewayInnerService inner;

    @Before
    public void start() {
        Robolectric.buildActivity(AngryActivity.class).setup();
        gateway = ServiceFinderProxy.findService(IGatewayService.class);
        inner = ServiceFinderProxy.findService(IGatewayInnerService.class);
        // Cleared so a region chosen earlier does not steer this test's choice.
        gateway.cleanRegionCache();
        // The game server answers the Gw-Key it got: the app key and the region's id
        GatewayServiceTest.App.server.register("game", request -> new Reply("1", request.headers.get("Gw-Key")));
    }

    @After
    public void stop() throws Exception {
        // The server is the static one shared with `GatewayServiceTest`, closed after every test.
        GatewayServiceTest.App.server.close();
    }

    /**
     * Success and error both go to `result`, so callers get either a value or an error object. It
     * polls up to 200 times with a 50 ms sleep, about 10 s, and returns null if nothing has
     * arrived by then.
     */
    private static Object result(ITask<?> task) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        Tasker.from(task).await(result::set, result::set);
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return result.get();
    }

    private static GatewayRequestInfo request(String servicePath, String body) {
        GatewayRequestInfo request = new GatewayRequestInfo();
        request.servicePath = servicePath;
        request.setBody(body);
        return request;
    }

    private String regionKey() throws InterruptedException {
        // The body is the echoed `Gw-Key`: the app key followed by the region id, e.g.
        // "local_app_key1" for region 1 (east).
        return ((GatewayRespondInfo) result(gateway.distribute(request("game", "{}")))).body;
    }

    private static String codes(Object error) {
        // Renders an error as "code pluginCode", e.g. "204101 905".
        return ((GatewayEx) error).getCode() + " " + ((GatewayEx) error).getPluginCode();
    }

    @Test
    public void requestsAreSignedWithTheAppSecret() throws Exception {
        // Filled on the server's thread and read on the test thread.
        Map<String, String> headers = new ConcurrentHashMap<>();
        GatewayServiceTest.App.server.register("sign", request -> {
            headers.putAll(request.headers);
            return new Reply("1", "");
        });
        GatewayServiceTest.initialize();
        GatewayRequestInfo request = request("sign", "{\"a\":1}");
        // A caller `Gw-` header that must appear in the signed string under its lower-case name.
        request.header.put("Gw-Role", "r1");
        result(gateway.distribute(request));

        // method, body MD5, the caller's Gw- headers by lower-case name, then the service path
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("{\"a\":1}".getBytes())));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("local_app_secret".getBytes(), "HmacSHA1"));
        // The string starts with a newline, so its first field (the method) is empty. Then come
        // the body MD5, "gw-role:r1" and the path "sign", each on its own line.
        byte[] sign = mac.doFinal(("\n" + md5 + "\ngw-role:r1\nsign").getBytes(StandardCharsets.UTF_8));
        // The header value is the Base64 HMAC-SHA1 followed by a trailing newline.
        assertEquals(Base64.getEncoder().encodeToString(sign) + "\n", headers.get("Gw-Sign"));
    }

    @Test
    public void bodiesAreCompressedThenEncryptedAndDecodedInReverse() throws Exception {
        // The default processor must use ZSTD compression and encryption.
        IDataProcessor codec = inner.getDefaultDataProcessor();
        assertEquals(CompressType.ZSTD, codec.getCompressType());
        assertEquals(DataHandleType.ENCRYPTION, codec.getEncryptType());
        // Two ends agree their keys as the client and the server do
        String one = codec.genCPub(1);
        codec.setupSPub(1, codec.genCPub(2));
        codec.setupSPub(2, one);
        byte[] body = "{\"text\":\"hello hello hello\"}".getBytes();
        byte[] sent = codec.encrypt(1, DataHandleType.ENCRYPTION, codec.compress(CompressType.ZSTD, body));
        // The bytes on the wire must differ from the plain body.
        assertFalse(Arrays.equals(body, sent));
        // Decryption then decompression, the reverse order, must restore the original bytes.
        assertArrayEquals(body, codec.decompress(CompressType.ZSTD, codec.decrypt(2, DataHandleType.ENCRYPTION, sent)));
    }

    @Test
    public void serverCodesMapToGatewayErrors() throws Exception {
        // The server answers with the request body as its code, so each request chooses the code
        // it gets back.
        GatewayServiceTest.App.server.register("code", request -> new Reply(new String(request.body), ""));
        GatewayServiceTest.initialize();
        // Each pair is server code then expected gateway code; the server code comes back as the
        // plugin code, e.g. "100" gives "204103 100".
        for (String[] code : new String[][]{{"100", "204103"}, {"102", "204102"}, {"231", "204104"}, {"500", "204101"}}) {
            assertEquals(code[1] + " " + code[0], codes(result(gateway.distribute(request("code", code[0])))));
        }
    }

    @Test
    public void pendingRequestsFailOnTimeOutAndOnDisconnect() throws Exception {
        // The reply is held 1.5 s, which this test expects to end in the timeout error 204101 905.
        GatewayServiceTest.App.server.register("slow", request -> {
            Thread.sleep(1500);
            return new Reply("1", "");
        });
        // The network goes while the server holds the request
        GatewayServiceTest.App.server.register("drop", request -> {
            // The disconnect happens while this request is still pending, so it must fail with
            // 204001 911.
            inner.onNetworkDisconnect();
            return new Reply("1", "");
        });
        GatewayServiceTest.initialize();
        assertEquals("204101 905", codes(result(gateway.distribute(request("slow", "{}")))));
        assertEquals("204001 911", codes(result(gateway.distribute(request("drop", "{}")))));
        // The next request connects again
        assertEquals("local_app_key1", regionKey());
    }

    @Test
    public void aConnectTurnedAwayWhileAnotherRunsLeavesThatOneTheOnlyConnect() throws Exception {
        // The server takes the connection and never answers the handshake, so the first connect runs on
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            TcpConnector connector = new TcpConnector(false);
            TcpClientConfig config = new TcpClientConfig();
            // A 1000 ms connect timeout for this connector.
            config.connect_timeout = 1000;
            connector.init(config);
            RouteItemData route = new RouteItemData();
            route.setIps(Collections.singletonList("127.0.0.1"));
            route.setPort(String.valueOf(silent.getLocalPort()));
            connector.getRouterManager().updateRouter(route);
            // The first connect is started and left running, its result ignored.
            connector.connect().await(new Tasker.StubAwait<>());
            silent.setSoTimeout(5000);
            // Accepting (within 5 s) confirms the first connect has reached the socket and is now
            // stuck in the handshake.
            silent.accept();
            // While the first connect runs, each further connect fails at once with 204001 908.
            // The repeat shows a refused connect does not take the running one's place.
            assertEquals("204001 908", codes(result(connector.connect())));
            assertEquals("204001 908", codes(result(connector.connect())));
        }
    }

    @Test
    public void theSavedRegionComesBeforeTheRecommendedOne() throws Exception {
        // A saved region west (id 2) must win over the recommended one, giving key 2.
        PreferManager.useDefault().set("dcRegionName", "{\"regionId\":2,\"regionName\":\"west\"}");
        GatewayServiceTest.initialize();
        assertEquals("local_app_key2", regionKey());
    }

    @Test
    public void anyRegionThatAnswersIsTakenWhenNoneIsSavedOrRecommended() throws Exception {
        // An empty guide means the server recommends no region.
        GatewayServiceTest.App.server.guide = "";
        GatewayServiceTest.initialize();
        String key = regionKey();
        assertTrue(key, key.equals("local_app_key1") || key.equals("local_app_key2"));
        // The current region's name must agree with whichever key answered: 1 is east, 2 is west.
        assertEquals(key.equals("local_app_key1") ? "east" : "west", gateway.getCurrentRegion().regionName);
    }

    @Test
    public void eachHostOfARouteIsProbedAndReachedOnItsOwnPort() throws Exception {
        // Nothing answers the first host; the stand-in is the second, on a port of its own
        String port = String.valueOf(GatewayServiceTest.App.server.getPort());
        // Two hosts in probe order, each mapped to its own port below.
        RouteItemData route = new RouteItemData();
        route.setIps(Arrays.asList("127.0.0.2", "127.0.0.1"));
        route.mapIpToPort("127.0.0.2", "1");
        route.mapIpToPort("127.0.0.1", port);
        // Probing must pick the reachable host and report that host's own port rather than the
        // other's.
        route.seekMinimalDelayIpOrHost();
        assertEquals("127.0.0.1", route.getMinDelayIpOrHost());
        assertEquals(port, route.getPort());
    }
}
