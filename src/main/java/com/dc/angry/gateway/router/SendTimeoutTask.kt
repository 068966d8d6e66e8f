package com.dc.angry.gateway.router

import com.dc.angry.base.arch.manager.DefaultAwaitManager
import com.dc.angry.gateway.exception.CodedGatewayException
import com.dc.angry.utils.common.ThreadUtils
import com.dc.angry.utils.log.Agl
import com.vilyever.socketclient.DcTcpClient

/**
 * send first request to min delay server and receive response, if timeout, then error.
 */
class SendTimeoutTask(private val manager: DefaultAwaitManager<Unit>,
                      private val client: DcTcpClient) : ThreadUtils.SimpleTask<Any>() {
    /**
     * If the handshake reply has not settled the await, the socket is closed and it fails with
     * retryable code 912.
     */
    override fun exec() {
        if (manager.isEmpty.not()) {
            Agl.lm("--网络--发送--超时--")
            client.disconnect()
            manager.withError(CodedGatewayException(912))
        }
    }
}
