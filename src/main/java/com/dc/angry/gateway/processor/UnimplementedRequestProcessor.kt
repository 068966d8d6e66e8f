/*
 * Request processor whose request method raises Kotlin's NotImplementedError on every call instead
 * of returning a task.
 */
package com.dc.angry.gateway.processor

import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.base.task.ITask
import com.dc.angry.gateway.api.IRequestProcessor

class UnimplementedRequestProcessor: IRequestProcessor {
    override fun request(info: IGatewayService.GatewayRequestInfo): ITask<IGatewayService.GatewayRespondInfo> {
        TODO("not implemented")
    }

}
