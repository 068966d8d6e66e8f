// Stands in for the socket client library the gateway uses (served by no registry): a TCP client
// over java.net.Socket that frames each message as [magic number][length, big-endian][payload],
// sends heartbeats and keeps the heartbeat replies away from the listener.
package com.vilyever.socketclient;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class DcTcpClient {
    private final DcClientBuilder config;
    private final Socket socket = new Socket();
    private ConnectStatusListener listener;
    private volatile boolean connected;
    private boolean closed;

    private DcTcpClient(DcClientBuilder config) {
        this.config = config;
    }

    public void connect(ConnectStatusListener listener) {
        this.listener = listener;
        startThread(this::run);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Throws when the client is not connected or the socket fails.
     */
    public void send(byte[] data) {
        try {
            write(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void send(byte[] data, SendStatusListener statusListener) {
        try {
            write(data);
        } catch (IOException e) {
            statusListener.onSendCancel();
        }
    }

    public void disconnect() {
        close(true, "disconnected by client");
    }

    private void run() {
        try {
            socket.connect(new InetSocketAddress(config.host, Integer.parseInt(config.port)), config.connectTimeout);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            synchronized (this) {
                if (closed) return;
                connected = true;
            }
            listener.onConnected();
            if (config.heartbeatData != null) startThread(this::beat);
            while (true) {
                byte[] data = readFrame(in);
                if (config.heartbeatChecker == null || !config.heartbeatChecker.check(data)) {
                    listener.onResponse(data);
                }
            }
        } catch (Exception e) {
            close(false, e.toString());
        }
    }

    private void beat() {
        try {
            while (connected) {
                Thread.sleep(config.heartbeatInterval);
                write(config.heartbeatData);
            }
        } catch (Exception e) {
            close(false, e.toString());
        }
    }

    private byte[] readFrame(DataInputStream in) throws IOException {
        byte[] magic = new byte[config.magicNumber.length];
        in.readFully(magic);
        if (!Arrays.equals(magic, config.magicNumber)) throw new IOException("bad magic number");
        int length = 0;
        for (int i = 0; i < config.lengthBytes; i++) {
            length = (length << 8) | in.readUnsignedByte();
        }
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }

    private void write(byte[] data) throws IOException {
        if (!connected) throw new IOException("not connected");
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(config.magicNumber);
        for (int i = config.lengthBytes - 1; i >= 0; i--) {
            frame.write(data.length >>> (8 * i));
        }
        frame.write(data);
        synchronized (socket) {
            socket.getOutputStream().write(frame.toByteArray());
        }
    }

    private void close(boolean manual, String reason) {
        synchronized (this) {
            if (closed) return;
            closed = true;
            connected = false;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        if (listener != null) listener.onDisconnected(new DisconnectedEvent(manual, reason));
    }

    private static void startThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "DcTcpClient");
        thread.setDaemon(true);
        thread.start();
    }

    public static class DcClientBuilder {
        private final String host;
        private final String port;
        private int connectTimeout;
        private int lengthBytes = 4;
        private byte[] magicNumber = new byte[0];
        private int heartbeatInterval;
        private byte[] heartbeatData;
        private HeartbeatChecker heartbeatChecker;

        public DcClientBuilder(String host, String port) {
            this.host = host;
            this.port = port;
        }

        public DcClientBuilder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public DcClientBuilder setBytesThatIndicateDataLength(int lengthBytes) {
            this.lengthBytes = lengthBytes;
            return this;
        }

        public DcClientBuilder setMagicNumber(byte[] magicNumber) {
            this.magicNumber = magicNumber;
            return this;
        }

        public DcClientBuilder setHeartbeatInterval(int heartbeatInterval) {
            this.heartbeatInterval = heartbeatInterval;
            return this;
        }

        /**
         * Sends the data every heartbeat interval; received frames the checker accepts are
         * heartbeat replies and do not reach onResponse.
         */
        public DcClientBuilder setHeartbeatData(byte[] heartbeatData, HeartbeatChecker heartbeatChecker) {
            this.heartbeatData = heartbeatData;
            this.heartbeatChecker = heartbeatChecker;
            return this;
        }

        public DcTcpClient build() {
            return new DcTcpClient(this);
        }
    }

    /**
     * Called on the client's own thread; onDisconnected comes once, also when the connect fails.
     */
    public interface ConnectStatusListener {
        void onConnected();

        void onResponse(byte[] data);

        void onDisconnected(DisconnectedEvent event);
    }

    public interface HeartbeatChecker {
        boolean check(byte[] data);
    }

    public interface SendStatusListener {
        void onSendCancel();
    }

    public static class DisconnectedEvent {
        private final boolean manualDisconnect;
        private final String reason;

        DisconnectedEvent(boolean manualDisconnect, String reason) {
            this.manualDisconnect = manualDisconnect;
            this.reason = reason;
        }

        public boolean isManualDisconnect() {
            return manualDisconnect;
        }

        public String getReason() {
            return reason;
        }
    }
}
