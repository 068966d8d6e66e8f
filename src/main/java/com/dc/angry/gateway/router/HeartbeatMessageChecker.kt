/*
 * Decides whether raw socket bytes are a heartbeat by parsing them as a gateway Message, treating
 * any bytes that fail to parse as not a heartbeat.
 */
package com.dc.angry.gateway.router

import com.dc.angry.utils.log.Agl
import com.dianchu.chaosgateway.MessageProtos.Message
import com.vilyever.socketclient.DcTcpClient

internal object HeartbeatMessageChecker : DcTcpClient.HeartbeatChecker {
    override fun check(bs: ByteArray): Boolean {
        return try {
            Message.parseFrom(bs).isHeartbeat.also {
                if (it) Agl.lm("--网络--连接--心跳包--")
            }
        } catch (e: Exception) {
            //如果解析不出bs，直接返回false
            false
        }
    }
}
