/*
 * Declares how a connector picks, applies and remembers a gateway route. Region selection and
 * speed-tested route choice return tasks, while host, port and the change flags read the route
 * applied last.
 */
package com.dc.angry.gateway.api

import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.base.task.ITask
import com.dc.angry.gateway.bean.RegionRouteData
import com.dc.angry.gateway.bean.RouteItemData

interface IRouterManager {

    fun prepareMinDelayIp(): String
    val regionId: String?
    val host: String
    val port: String
    fun reset()
    val isRouterOptimized: Boolean
    fun updateRouter(routeItem: RouteItemData)
    /**
     * True when a route was applied after the last connected() call.
     */
    val isRouterChanged: Boolean
    fun connected()
    fun getCurrentRegion(): IGatewayService.RegionInfo?
    fun cleanCurrentRegion()
    fun cacheCurrentRegion(routeItem: RouteItemData)

    fun isMainRouter(): Boolean
    fun optimizeRegion(): ITask<RouteItemData>
    fun chooseSpecifyRegion(region: String?): ITask<Unit>
    fun chooseSpecifyRegion(regionRouteData: RegionRouteData, region: String?): ITask<Unit>
    fun getRegionList(): ITask<List<String>>
    fun getRegionRouteData(): ITask<RegionRouteData>
}
