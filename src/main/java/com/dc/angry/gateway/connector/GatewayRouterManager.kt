/*
 * Picks and tracks the gateway route (region, host, port) for a TCP connector. The region route
 * table is fetched through the connector's requester, accepted only when its Code is 0, and then
 * kept in memory for later calls. findRouteItem walks that table on a sub thread, probing
 * candidate items for their lowest-delay address, and returns the chosen item on the main thread.
 * A chosen item becomes the current router through updateRouter, and a main router also saves its
 * region id and name to preferences so getCurrentRegion can prefer it next time.
 */
package com.dc.angry.gateway.connector

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.external.INotifyService
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.api.service.internal.IDeviceInnerService
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.gateway.api.IGatewayTcpConnector
import com.dc.angry.gateway.api.IRouterManager
import com.dc.angry.gateway.bean.RegionRouteData
import com.dc.angry.gateway.bean.RouteItemData
import com.dc.angry.gateway.exception.ConnectException
import com.dc.angry.gateway.exception.RouterException
import com.dc.angry.gateway.ping.Ping
import com.dc.angry.utils.common.ConvertUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import com.dc.angry.utils.sp.PreferManager
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean

class GatewayRouterManager(private val connector: IGatewayTcpConnector, private val isMainRouter: Boolean) : IRouterManager {

    /**
     * Set only after a response parses successfully in getRegionRouteData and never cleared here,
     * so once it is filled every later call reuses this table without a request.
     */
    private var mCacheRouterData: RegionRouteData? = null
    private var mCurrentRouterItem: RouteItemData? = null
    private var mDeviceInnerService: IDeviceInnerService? = null
    private var mPackageService: IPackageService? = null
    private var mNotifyService: INotifyService? = null
    /**
     * Acts as a latch: once true, nothing in this class sets it back to false.
     */
    private var mIsOptimized = false
    /**
     * True from each updateRouter until connected() is called.
     */
    private var isRouterChanged = false

    override fun getRegionId(): String {
        return mCurrentRouterItem?.regionId ?: ""
    }

    override fun isRouterOptimized(): Boolean {
        return mIsOptimized
    }

    /**
     * Probes the current item for its lowest-delay address and resolves that address to an IP. It
     * throws ConnectException 914 when there is no item, the probe leaves the item unprepared, or
     * the host cannot be resolved, and 915 when resolution times out.
     */
    override fun prepareMinDelayIp(): String {
        mCurrentRouterItem?.also {
            it.seekMinimalDelayIpOrHost()
            if (!it.isPrepared) {
                throw ConnectException(914, "seek min delay host failed")
            }

            try {
                // getHost reads minDelayIpOrHost, which the probe above has just refreshed.
                val ip = Ping.resolveHostIpAddress(getHost())
                return ip.hostAddress
            } catch (e: UnknownHostException) {
                throw ConnectException(914, "host resolve failed")
            } catch (e: TimeoutException) {
                throw ConnectException(915, e.message)
            }

        } ?: throw ConnectException(914, "router item null")
    }

    override fun reset() {
        mCurrentRouterItem?.reset()
    }

    override fun getHost(): String {
        return mCurrentRouterItem?.minDelayIpOrHost ?: ""
    }

    override fun getPort(): String {
        return mCurrentRouterItem?.port ?: ""
    }

    override fun updateRouter(routeItem: RouteItemData) {
        mCurrentRouterItem = routeItem
        // Only a route with a non-empty regionId can switch this on, and nothing here switches it
        // off again.
        if (!mIsOptimized) {
            mIsOptimized = !TextUtils.isEmpty(routeItem.regionId)
        }
        isRouterChanged = true
    }

    override fun connected() {
        isRouterChanged = false
    }

    override fun isRouterChanged(): Boolean {
        return isRouterChanged
    }

    override fun getCurrentRegion(): IGatewayService.RegionInfo? {
        if (!isMainRouter) return null

        // Because the default is "{}", a missing key parses to a RegionInfo with no fields set;
        // null is returned only when the stored string is empty.
        val cache = PreferManager.useDefault()["dcRegionName", "{}"] as String
        return if (TextUtils.isEmpty(cache)) null else JSONObject.parseObject(cache, IGatewayService.RegionInfo::class.java)
    }

    override fun cacheCurrentRegion(routeItem: RouteItemData) {
        if (!isMainRouter) return

        PreferManager.useDefault().let {
            it["dcRegionName"] = JSON.toJSONString(IGatewayService.RegionInfo().also { r ->
                r.regionId = ConvertUtils.s2i(routeItem.regionId)
                r.regionName = routeItem.region
            })
        }
    }

    override fun isMainRouter(): Boolean {
        return isMainRouter
    }

    override fun optimizeRegion(): ITask<RouteItemData> {
        // Sends the start notice, loads the table and picks an item with no requested region, so a
        // cached region or the lowest delay decides. The end notice, the optimized flag and the
        // route update happen only if that pick succeeds.
        return Tasker.just { notifyService.notify("region_get_start", "", null) }
                .taskMap { regionRouteData }
                .taskMap { findRouteItem(it, null) }
                .map {
                    notifyService.notify("region_get_end", "", null)
                    mIsOptimized = true
                    updateGatewayRouteInfo(it)
                }
                .run { toTask() }
    }

    override fun chooseSpecifyRegion(region: String?): ITask<Unit> {
        // A main router that is already connected to the requested region name skips the lookup
        // and reconnect.
        return if (isMainRouter && connector.isConnectedNow && region == currentRegion?.regionName) {
            Tasker.success(Unit)
        } else {
            Tasker.from(regionRouteData).taskMap { chooseSpecifyRegion(it, region) }
                    .run { toTask() }
        }
    }

    override fun chooseSpecifyRegion(regionRouteData: RegionRouteData, region: String?): ITask<Unit> {
        // The route is updated and cached in map, before connect() runs in taskMap, so it stays
        // recorded even if connecting fails.
        return Tasker
                .from(findRouteItem(regionRouteData, region))
                .map {
                    updateGatewayRouteInfo(it)
                }
                .taskMap {
                    connector.connect()
                }
                .run {
                    toTask()
                }
    }

    override fun getRegionList(): ITask<List<String>> {
        return Tasker.from(regionRouteData)
                .map {
                    ArrayList<String>().also { names ->
                        for (route in it.routeList ?: emptyList()) {
                            if (!TextUtils.isEmpty(route.region)) {
                                names.add(route.region)
                            }
                        }
                    }
                }.run {
                    toTask()
                }
    }

    /**
     * When a region is given, the first item with that name decides the result. Otherwise the
     * first item matching the cached region decides it, and before that match items compete on
     * minDelayTime. Example: with no region or cache and no gateway selection, items A at 80 and B
     * at 40 both pass the probe, and B is returned.
     */
    private fun findRouteItem(routeData: RegionRouteData, region: String?): ITask<RouteItemData> {
        return Tasker.empty<Any>()
                .runOnSubThread(UIHandler.sub())
                .hookMap<RouteItemData> { _, await ->
                    var resultRouter: RouteItemData? = null
                    // Marks whether any item was probed at all, which separates error 910 (none
                    // probed) from 916 (probed but none prepared).
                    val routerItemExist = AtomicBoolean(false)
                    val currentRegion = currentRegion
                    for (item in routeData.routeList ?: emptyList()) {
                        if (TextUtils.isEmpty(item.region)) continue

                        // The loop stops at the first name match even if its probe fails, so any
                        // later item with the same name is never tried.
                        if (!TextUtils.isEmpty(region)) {
                            if (item.region == region) {
                                if (checkRouterAvailable(routerItemExist, item)) {
                                    resultRouter = item
                                }
                                break
                            }
                        } else {
                            // If the cached region's item fails its probe, the loop still stops,
                            // and any item picked earlier by delay is returned.
                            if (item.region == currentRegion?.regionName) {
                                if (checkRouterAvailable(routerItemExist, item)) {
                                    resultRouter = item
                                }
                                break
                            } else if (connector.config.select_region_by_gateway) {
                                if ((item.region == routeData.guide || item.region == routeData.region) && checkRouterAvailable(routerItemExist, item)
                                        && (resultRouter == null || item.minDelayTime < resultRouter.minDelayTime)) {
                                    resultRouter = item
                                }
                            } else if (checkRouterAvailable(routerItemExist, item) && (resultRouter == null || item.minDelayTime < resultRouter.minDelayTime)) {
                                resultRouter = item
                            }
                        }
                    }

                    if (resultRouter == null) {
                        if (!routerItemExist.get()) {
                            Agl.d("region not exist: guide region is ${routeData.guide}, default region is ${routeData.region}, choose region is $region")
                            await.onError<RouterException>(RouterException(910))
                        } else {
                            await.onError<RouterException>(RouterException(916))
                        }
                    } else {
                        await.onSuccess(resultRouter)
                    }
                }
                .runOnMainThread(UIHandler.main())
                .run {
                    toTask()
                }
    }

    private fun checkRouterAvailable(routerItemExist: AtomicBoolean, item: RouteItemData): Boolean {
        routerItemExist.set(true)
        // The probe changes the item itself, and its isPrepared value afterwards is the result.
        item.seekMinimalDelayIpOrHost()
        return item.isPrepared
    }

    /**
     * The current router is set first and then the region is saved; only a main router saves it.
     */
    private fun updateGatewayRouteInfo(routeItem: RouteItemData): RouteItemData {
        updateRouter(routeItem)
        cacheCurrentRegion(routeItem)
        return routeItem
    }

    override fun getRegionRouteData(): ITask<RegionRouteData> {
        val requestInfo = IGatewayService.GatewayRequestInfo().apply {
            servicePath = "approute"
            httpPath = "GetRegionRoute"
            header["Gw-Key"] = packageService.appKey
            body = JSONObject().toJSONString()
        }
        // A cached table is returned at once, so no request is sent.
        mCacheRouterData?.also {
            Agl.d(JSON.toJSONString(it, true))
            return Tasker.success(it)
        }
        // A Client-Ip response header is passed to the device service. An empty body, a non-zero
        // or missing Code, or a missing Data object throws RouterException 909; otherwise the
        // parsed table is cached.
        return Tasker.from(connector.requester.request(requestInfo))
                .map {
                    it.takeIf { resp -> resp.header.containsKey("Client-Ip") }?.also { item ->
                        deviceInnerService?.updateClientIp(item.header["Client-Ip"] ?: throw NullPointerException())
                    }
                    ((if (TextUtils.isEmpty(it.body)) null else
                        JSON.parseObject(it.body).takeIf { obj ->
                            obj.getInteger("Code")?.toInt() == 0
                        }?.getObject("Data", RegionRouteData::class.java))
                            ?: throw RouterException(909))
                            .also { data ->
                                mCacheRouterData = data
                            }
                }
                .run {
                    toTask()
                }
    }

    /**
     * Looked up on first use and kept afterwards; the !! throws if the finder returns null.
     */
    private val packageService: IPackageService
        get() {
            if (mPackageService == null) {
                mPackageService = ServiceFinderProxy.findService(IPackageService::class.java)
            }
            return mPackageService!!
        }

    /**
     * Same lazy lookup as packageService, for the service that receives region_get_start and
     * region_get_end.
     */
    private val notifyService: INotifyService
        get() {
            if (mNotifyService == null) {
                mNotifyService = ServiceFinderProxy.findService(INotifyService::class.java)
            }
            return mNotifyService!!
        }

    /**
     * Same lazy lookup, for the service that receives the client IP.
     */
    private val deviceInnerService: IDeviceInnerService
        get() {
            if (mDeviceInnerService == null) {
                mDeviceInnerService = ServiceFinderProxy.findService(IDeviceInnerService::class.java)
            }
            return mDeviceInnerService!!
        }
}
