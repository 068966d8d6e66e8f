/*
 * Measures round-trip time with a real gateway exchange rather than a bare connect. After
 * connecting, it sends an unencrypted handshake (id 1) carrying the client key and the app key.
 * The reply to id 1 yields the server key, which is used to send an encrypted, compressed
 * GetRegionRoute request (id 2). The reply to id 2 is decrypted, decompressed and logged, and it
 * sets the Waiter flag. The calling thread spins on that flag until it is set or the timeout
 * passes, records the elapsed time, and then disconnects. Key state in DataProcessor is indexed by
 * the socket's hashCode, so every step uses the same socket.
 */
package com.dc.angry.gateway.ping;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.gateway.processor.DataProcessor;
import com.dc.angry.utils.log.Agl;
import com.dianchu.chaosgateway.MessageProtos;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vilyever.socketclient.DcTcpClient;

import java.net.InetAddress;
import java.util.HashMap;

public class PingTools {
    /* Constructor *************************************************************/
    private PingTools() {
    }

    /* Public Methods **********************************************************/

    /**
     * 建立tcp连接并请求路由数据 以响应时间计算rtt
     */
    public static PingResult doSocketPing(String originIp, InetAddress ia, PingOptions pingOptions, final Ping ping) {
        // The result starts unreachable with timeTaken 0 and is returned on every path, including
        // exceptions.
        PingResult pingResult = new PingResult(ia);
        DcTcpClient socket = null;
        try {
            pingResult.isReachable = false;
            final Waiter waiter = new Waiter();
            // Frames use a 4-byte length prefix plus a one-byte magic number; the connect timeout
            // equals the overall wait timeout.
            socket = new DcTcpClient.DcClientBuilder(ia.getHostAddress(), ping.getPort())
                    .setConnectTimeout(pingOptions.getTimeoutMillis())
                    .setBytesThatIndicateDataLength(4)
                    .setMagicNumber(new byte[]{(byte) 0xD2})
                    .build();
            // Wall-clock time bounds the wait loop, while nanoTime gives the reported duration;
            // both start before processor setup and the app key lookup, so those costs count
            // toward the measured time.
            long stamp = System.currentTimeMillis();
            long stampNano = System.nanoTime();
            final DcTcpClient finalSocket = socket;
            // A fresh processor per ping keeps key material from leaking between pings.
            final DataProcessor dataProcessor = new DataProcessor();
            dataProcessor.init();
            // Fetched once, the app key is sent in both the handshake and the route request.
            String appKey = ServiceFinderProxy.findService(IPackageService.class).getAppKey();
            finalSocket.connect(new DcTcpClient.ConnectStatusListener() {
                @Override
                public void onConnected() {
                    // The handshake must go without compression or encryption because no server
                    // key exists yet; its id 1 selects the matching branch in onResponse.
                    MessageProtos.Message handshake = MessageProtos.Message.newBuilder()
                            .setId(1)
                            .setType(MessageProtos.MessageType.REQ)
                            .setCompress(MessageProtos.CompressType.NONE_COMPRESS)
                            .setDatahandle(MessageProtos.DataHandleType.NONE_HANDLE)
                            .putMetadata("Gw-Cpub", dataProcessor.genCPub(finalSocket.hashCode()))
                            .putMetadata("Gw-Key", appKey)
                            .build();
                    finalSocket.send(handshake.toByteArray());
                }

                @Override
                public void onResponse(byte[] responseData) {
                    try {
                        // Replies are dispatched by id and any other id is ignored; a parse
                        // failure is only printed, so the ping then runs out its timeout as
                        // unreachable.
                        MessageProtos.Message msg = MessageProtos.Message.parseFrom(responseData);
                        // The server key may be null if the server omits Gw-Spub.
                        if (msg.getId() == 1) {// 第一次获取到服务端的公钥了
                            String serverPub = msg.getMetadataMap().get("Gw-Spub");
                            // This must run before encrypt below, because encryption uses the
                            // server key stored under this socket's hashCode.
                            dataProcessor.setupSPub(finalSocket.hashCode(), serverPub);
                            // The body is an empty JSON object; it is compressed and then
                            // encrypted, and the same two types are written into the header so the
                            // server can reverse them.
                            byte[] body = new JSONObject().toJSONString().getBytes();
                            MessageProtos.CompressType compressType = dataProcessor.getCompressType();
                            body = dataProcessor.compress(compressType, body);
                            body = dataProcessor.encrypt(finalSocket.hashCode(), dataProcessor.getEncryptType(), body);
                            MessageProtos.Message routeRequest = MessageProtos.Message.newBuilder()
                                    .setId(2)
                                    .setType(MessageProtos.MessageType.REQ)
                                    .setCompress(dataProcessor.getCompressType())
                                    .setDatahandle(dataProcessor.getEncryptType())
                                    .setServiceMethod("GetRegionRoute")
                                    .setServicePath("approute")
                                    .putMetadata("Http-Path", "GetRegionRoute")
                                    .setIsOneway(false)
                                    .putAllMetadata(new HashMap<String, String>() {{
                                        put("Gw-Key", appKey);
                                    }})
                                    .setBody(ByteString.copyFrom(body))
                                    .build();
                            finalSocket.send(routeRequest.toByteArray());

                        } else if (msg.getId() == 2) {
                            // The reverse of sending: decrypt first, then decompress, each using
                            // the types named in the reply header.
                            byte[] body = dataProcessor.decrypt(finalSocket.hashCode(),
                                    msg.getDatahandle(),
                                    msg.getBody().toByteArray());
                            body = dataProcessor.decompress(msg.getCompress(), body);
                            Agl.d("ping get router data success, ip: " + originIp + "\n router data: \n"
                                    + JSON.toJSONString(JSON.parseObject(body, JSONObject.class), true));
                            // This is the only place the flag is set, and only after a route reply
                            // has been decoded and logged.
                            waiter.setReach(true);
                        }
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDisconnected(DcTcpClient.DisconnectedEvent event) {
                }
            });
            // 等待收到路由数据或超时
            while (!waiter.isReach() && System.currentTimeMillis() - stamp <= pingOptions.getTimeoutMillis()) {
            }
            // Without a reply the elapsed time is about the timeout; for example, a 1000 ms wait
            // gives roughly 1000 ms and isReachable false.
            if (!waiter.isReach()) {
                pingResult.timeTaken = (System.nanoTime() - stampNano) / 1000000f;
            }
            // The flag is read again here, so if it flips between the two checks both branches run
            // and this later timing overwrites the earlier one.
            if (waiter.isReach()) {
                pingResult.timeTaken = (System.nanoTime() - stampNano) / 1000000f;
                pingResult.isReachable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception returns the result as it stands, unreachable, after the finally block
            // disconnects.
            return pingResult;
        } finally {
            // Disconnect runs on every path, success included; its errors are printed and
            // swallowed so they cannot replace the result.
            try {
                if (socket != null) {
                    socket.disconnect();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return pingResult;
    }

    /* Private Classes *********************************************************/

    private static class Waiter {
        /**
         * Volatile so that a write from a callback thread is visible to the polling loop without
         * locking.
         */
        private volatile boolean isReach;

        public boolean isReach() {
            return isReach;
        }

        public void setReach(boolean reach) {
            isReach = reach;
        }
    }
}
