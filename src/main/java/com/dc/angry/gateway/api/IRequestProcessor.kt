/*
 * Declares the asynchronous call that sends a gateway request and yields its response.
 */
package com.dc.angry.gateway.api

import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.base.task.ITask

interface IRequestProcessor {
    fun request(info: IGatewayService.GatewayRequestInfo): ITask<IGatewayService.GatewayRespondInfo>
}
