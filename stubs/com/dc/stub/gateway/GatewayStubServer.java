// Stands in for the SDK's gateway server (the maker's servers are out of reach): a loopback TCP
// server speaking the gateway protocol as the client sends it. Frames are [0xD2][4-byte length]
// [Message]; the handshake agrees keys through the DcSecurity stand-in; bodies are decoded and
// encoded by the compress and crypto numbers of each request; heartbeats are answered; requests are
// answered by the handler registered for their servicePath (approute answers the region routes,
// any other path is a plain game server echoing the request body). One line is printed for each
// request. Start: java com.dc.stub.gateway.GatewayStubServer <port> [region...]
package com.dc.stub.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.ICompressHandler;
import com.dc.angry.inner.data.compress.GzipCompressHandler;
import com.dc.angry.inner.data.compress.ZstdCompressHandler;
import com.dc.ee.dcsecurity.DcSecurity;
import com.dianchu.chaosgateway.MessageProtos.CompressType;
import com.dianchu.chaosgateway.MessageProtos.DataHandleType;
import com.dianchu.chaosgateway.MessageProtos.Message;
import com.google.protobuf.ByteString;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GatewayStubServer implements Closeable {
    private static final byte MAGIC = (byte) 0xD2;

    private final ServerSocket serverSocket;
    private final String[] regions;
    private final Thread acceptThread = new Thread(this::accept, "GatewayStubServer");
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<Socket, Boolean> connections = new ConcurrentHashMap<>();
    private final Map<CompressType, ICompressHandler> compressHandlers = new EnumMap<>(CompressType.class);
    /**
     * The region the route answer recommends; null or empty recommends none.
     */
    public volatile String guide;

    public GatewayStubServer(int port, String... regions) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.regions = regions;
        guide = regions.length > 0 ? regions[0] : null;
        compressHandlers.put(CompressType.GZIP, new GzipCompressHandler());
        compressHandlers.put(CompressType.ZSTD, new ZstdCompressHandler());
        register("approute", this::answerRoute);
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("gateway.port", "9000"));
        String[] regions = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[]{"east", "west"};
        GatewayStubServer server = new GatewayStubServer(port, regions);
        UserCenter.install(server);
        PayCenter.install(server);
        LogCenter.install(server);
        System.out.println("gateway stand-in listening on 127.0.0.1:" + server.getPort() + ", regions " + Arrays.toString(regions));
        server.acceptThread.join();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Answers the requests of a servicePath with the handler, in place of the one it had.
     */
    public void register(String servicePath, Handler handler) {
        handlers.put(servicePath, handler);
    }

    /**
     * Sends a one-way message to every connection that finished its handshake.
     */
    public void push(String servicePath, String body) {
        Message message = Message.newBuilder().setIsOneway(true).setServicePath(servicePath)
                .setBody(ByteString.copyFromUtf8(body)).build();
        connections.forEach((socket, linked) -> {
            if (linked) send(socket, message);
        });
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Socket socket : connections.keySet()) socket.close();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                connections.put(socket, false);
                Thread thread = new Thread(() -> serve(socket), "GatewayStubServer");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket socket) {
        DcSecurity security = new DcSecurity();
        try (Socket closing = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (true) {
                if (in.readByte() != MAGIC) throw new IOException("bad magic number");
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                Message message = Message.parseFrom(payload);
                Message answer;
                if (message.getIsHeartbeat()) {
                    answer = message;
                } else if (message.getMetadataMap().containsKey("Gw-Cpub")) {
                    answer = answerHandshake(message, security);
                    connections.put(socket, true);
                } else {
                    answer = answerRequest(message, security, socket.getInetAddress().getHostAddress());
                }
                if (answer != null) send(socket, answer);
            }
        } catch (IOException e) {
            // the connection ended
        } finally {
            connections.remove(socket);
        }
    }

    private Message answerHandshake(Message message, DcSecurity security) {
        String[] key = new String[1];
        String error = security.getSelfPublicKey(key);
        if (error.isEmpty()) error = security.putRemotePublicKey(message.getMetadataMap().get("Gw-Cpub"));
        return Message.newBuilder().setId(message.getId()).putMetadata("Gw-Spub", String.valueOf(key[0]))
                .putMetadata("Gw-Code", error.isEmpty() ? "1" : "400").build();
    }

    private Message answerRequest(Message message, DcSecurity security, String clientIp) {
        Request request = new Request(message.getServicePath(), message.getMetadataMap(), clientIp);
        Message.Builder builder = Message.newBuilder().setId(message.getId()).setServicePath(request.servicePath);
        Reply reply;
        try {
            request.body = decode(message, security);
            reply = handlers.getOrDefault(request.servicePath, this::answerGame).handle(request);
            builder.setCompressValue(message.getCompressValue()).setDatahandleValue(message.getDatahandleValue())
                    .setBody(ByteString.copyFrom(encode(message, security, reply.body)));
        } catch (Exception e) {
            reply = new Reply("400", "");
            reply.headers.put("Gw-Info", String.valueOf(e));
        }
        System.out.println("gateway: " + request.servicePath + "/" + request.httpPath + " -> " + reply.code);
        if (message.getIsOneway()) return null;
        return builder.putAllMetadata(reply.headers).putMetadata("Gw-Code", reply.code).build();
    }

    private Reply answerRoute(Request request) {
        if (!"GetRegionRoute".equals(request.httpPath)) return new Reply("404", "");
        JSONArray routes = new JSONArray();
        for (int i = 0; i < regions.length; i++) {
            JSONObject route = new JSONObject();
            route.put("Region", regions[i]);
            route.put("Ip", new JSONArray().fluentAdd("127.0.0.1"));
            route.put("Url", new JSONArray());
            route.put("Port", String.valueOf(getPort()));
            route.put("LogicalRegionId", String.valueOf(i + 1));
            routes.add(route);
        }
        JSONObject data = new JSONObject().fluentPut("Guide", guide).fluentPut("RouteList", routes)
                .fluentPut("Region", regions.length > 0 ? regions[0] : null);
        Reply reply = new Reply("1", new JSONObject().fluentPut("Code", 0).fluentPut("Data", data).toJSONString());
        reply.headers.put("Client-Ip", request.clientIp);
        return reply;
    }

    private Reply answerGame(Request request) {
        if (request.servicePath.isEmpty()) return new Reply("404", "");
        return new Reply("1", new String(request.body, StandardCharsets.UTF_8));
    }

    private byte[] decode(Message message, DcSecurity security) throws Exception {
        byte[] body = message.getBody().toByteArray();
        if (body.length == 0) return body;
        if (message.getDatahandle() == DataHandleType.ENCRYPTION) body = crypt(security, body);
        ICompressHandler compressHandler = compressHandlers.get(message.getCompress());
        return compressHandler == null ? body : compressHandler.decompress(body);
    }

    private byte[] encode(Message message, DcSecurity security, byte[] body) throws Exception {
        if (body.length == 0) return body;
        ICompressHandler compressHandler = compressHandlers.get(message.getCompress());
        if (compressHandler != null) body = compressHandler.compress(body);
        return message.getDatahandle() == DataHandleType.ENCRYPTION ? crypt(security, body) : body;
    }

    private static byte[] crypt(DcSecurity security, byte[] data) throws IOException {
        byte[][] out = new byte[1][];
        String error = security.encrypt(out, data);
        if (!error.isEmpty()) throw new IOException(error);
        return out[0];
    }

    private static void send(Socket socket, Message message) {
        byte[] payload = message.toByteArray();
        ByteBuffer frame = ByteBuffer.allocate(5 + payload.length).put(MAGIC).putInt(payload.length).put(payload);
        try {
            synchronized (socket) {
                socket.getOutputStream().write(frame.array());
            }
        } catch (IOException e) {
            // the reading thread sees the connection end
        }
    }

    /**
     * Answers the requests of one servicePath.
     */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public static class Request {
        public final String servicePath;
        public final String httpPath;
        public final Map<String, String> headers;
        public final String clientIp;
        public byte[] body = new byte[0];

        Request(String servicePath, Map<String, String> headers, String clientIp) {
            this.servicePath = servicePath;
            this.httpPath = headers.getOrDefault("Http-Path", "");
            this.headers = headers;
            this.clientIp = clientIp;
        }
    }

    /**
     * The answer's Gw-Code ("1" is success), body and other headers (Gw-Token when one is issued).
     */
    public static class Reply {
        public final String code;
        public final byte[] body;
        public final Map<String, String> headers = new HashMap<>();

        public Reply(String code, String body) {
            this.code = code;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }
    }
}
