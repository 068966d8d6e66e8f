/*
 * Runs as a delayed task during a connect attempt and, if the attempt is still pending in the
 * shared await manager, disconnects the client and fails the attempt with coded error 907.
 */
package com.dc.angry.gateway.router

import com.dc.angry.base.arch.manager.DefaultAwaitManager
import com.dc.angry.gateway.exception.CodedGatewayException
import com.dc.angry.utils.common.ThreadUtils
import com.dc.angry.utils.log.Agl
import com.vilyever.socketclient.DcTcpClient

/**
 * connect to min delay server timeout task.
 */
class ConnectTimeoutTask(private val manager: DefaultAwaitManager<Unit>,
                         private val client: DcTcpClient) :
        ThreadUtils.SimpleTask<Any>() {
    override fun exec() {
        if (manager.isEmpty.not()) {
            Agl.lm("--网络--连接--超时--")
            client.disconnect()
            manager.withError(CodedGatewayException(907))
        }
    }
}
