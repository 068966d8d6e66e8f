/*
 * Holds TCP client timing and retry settings, the length-prefix size, and prebuilt heartbeat and
 * header bytes, and can copy itself.
 */
package com.dc.angry.gateway.bean;

import com.dianchu.chaosgateway.MessageProtos;

public class TcpClientConfig implements Cloneable {
    public int retry_time = 1;
    public long request_timeout = 20 * 1000;
    public int heart_beat_interval = 5 * 1000;
    public long connect_timeout = 10 * 1000;
    public long ping_timeout = 30 * 1000;
    public long resolve_host_timeout = 20 * 1000;
    public boolean keep_connection = true;
    public final int bytesOfLength = 4;

    public final byte[] heartBeatBytes = MessageProtos.Message.newBuilder().setIsHeartbeat(true).build().toByteArray();
    public final byte[] header = new byte[]{(byte) ((1 << 7) | (1 << 6) | (1 << 4) | 1 << 1)};

    @Override
    public TcpClientConfig clone() {
        TcpClientConfig rt = null;
        try {
            rt = (TcpClientConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return rt;
    }
}
