/*
 * Chooses and applies a gateway route for one connector. Region route data is fetched once through
 * the connector's requester and then kept. A route item is picked by an explicit region, by the
 * region remembered in preferences, by the server's guide region, or by probing all items in
 * parallel. The picked item becomes the current route, which supplies host, port and regionId; for
 * the main router its region is also saved, so later searches try it first. Selection blocks on a
 * background thread and completes on the main thread, and chooseSpecifyRegion ends by asking the
 * connector to connect.
 */
package com.dc.angry.gateway.router

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.dc.angry.api.service.ServiceFinderProxy
import com.dc.angry.api.service.external.IGatewayService
import com.dc.angry.api.service.external.INotifyService
import com.dc.angry.api.service.external.IPackageService
import com.dc.angry.api.service.internal.IDeviceInnerService
import com.dc.angry.base.arch.action.Action2
import com.dc.angry.base.arch.func.Func0
import com.dc.angry.base.arch.func.Func1
import com.dc.angry.base.task.IAwait
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.angry.gateway.api.IGatewayTcpConnector
import com.dc.angry.gateway.api.IRouterManager
import com.dc.angry.gateway.bean.RegionRouteData
import com.dc.angry.gateway.bean.RouteItemData
import com.dc.angry.gateway.exception.CodedGatewayError
import com.dc.angry.gateway.exception.CodedGatewayException
import com.dc.angry.gateway.ping.Ping
import com.dc.angry.utils.common.ConvertUtils
import com.dc.angry.utils.common.ThreadUtils
import com.dc.angry.utils.common.UIHandler
import com.dc.angry.utils.log.Agl
import com.dc.angry.utils.sp.PreferManager
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 对应一个ip地址的路由管理
 *
 * 1、调用 getRegionRouteData 并不是每次都去请求，取决于缓存数据
 */
class RouterManager(private val connector: IGatewayTcpConnector, private val mainRouter: Boolean) : IRouterManager {

    /**
     * Set when a route with a non-empty regionId is applied, or when optimizeRegion succeeds.
     * Nothing in this class sets it back to false.
     */
    private var optimized = false
    /**
     * Route last applied through updateRouter. While it is null, host, port and regionId are empty
     * strings and prepareMinDelayIp throws 914.
     */
    private var currentRoute: RouteItemData? = null
    /**
     * Set by each updateRouter and cleared by connected(), so callers can tell that a new route
     * has not been connected yet.
     */
    private var routerChanged = false

    /**
     * First successful route data answer. Once set, getRegionRouteData returns it without a
     * request, and no code here clears it.
     */
    private var cachedRouteData: RegionRouteData? = null

    override val regionId get() = currentRoute?.regionId ?: ""

    override val isRouterOptimized get() = optimized

    /**
     * Needs a current route. It re-seeks that item's lowest-delay address, then resolves host to a
     * numeric address. A missing route, a failed seek or an unknown host give code 914; a resolve
     * timeout gives 915 with the timeout's message.
     */
    override fun prepareMinDelayIp(): String {
        val routeItem = currentRoute ?: throw CodedGatewayException(914, "router item null")
        routeItem.seekMinimalDelayIpOrHost()
        if (!routeItem.isPrepared) throw CodedGatewayException(914, "seek min delay host failed")

        return try {
            Ping.resolveHostIpAddress(host).hostAddress
        } catch (e: UnknownHostException) {
            throw CodedGatewayException(914, "host resolve failed")
        } catch (e: TimeoutException) {
            throw CodedGatewayException(915, e.message)
        }
    }

    override fun reset() {
        currentRoute?.reset()
    }

    override val host get() = currentRoute?.minDelayIpOrHost ?: ""

    override val port get() = currentRoute?.port ?: ""

    override fun updateRouter(routeItem: RouteItemData) {
        currentRoute = routeItem
        // Once true it stays true, so a later route with an empty regionId does not undo it.
        if (!optimized) optimized = !routeItem.regionId.isNullOrEmpty()
        routerChanged = true
    }

    override fun connected() {
        routerChanged = false
    }

    override val isRouterChanged get() = routerChanged

    /**
     * Only the main router remembers a region; any other router always gets null. The stored value
     * is the JSON written by cacheCurrentRegion, and an empty or missing value also gives null.
     */
    override fun getCurrentRegion(): IGatewayService.RegionInfo? {
        if (!mainRouter) return null
        val prefer = PreferManager.useDefault().get("dcRegionName", "") as String?
        if (prefer.isNullOrEmpty()) return null
        return JSONObject.parseObject(prefer, IGatewayService.RegionInfo::class.java)
    }

    /**
     * Unlike the read and the write, this removes the stored region whatever mainRouter is.
     */
    override fun cleanCurrentRegion() {
        PreferManager.useDefault().remove("dcRegionName", "")
    }

    override fun cacheCurrentRegion(routeItem: RouteItemData) {
        if (!mainRouter) return
        // regionId is converted from the item's string with ConvertUtils.s2i, while regionName
        // keeps the item's region text, which findRouteItem later compares with item.region.
        PreferManager.useDefault().set("dcRegionName", JSON.toJSONString(IGatewayService.RegionInfo().apply {
            regionId = ConvertUtils.s2i(routeItem.regionId)
            regionName = routeItem.region
        }))
    }

    override fun isMainRouter() = mainRouter

    //获取区域路由数据，测速选出可用的region并应用
    override fun optimizeRegion(): ITask<RouteItemData> = Tasker.just(Func0 {
        //通知开始
        getNotifyService().notify("region_get_start", "", null)
    }).taskMap(object : Func1<ITask<RegionRouteData>, Unit> {
        // The chain runs: start notice, route data (cached or requested), route choice with no
        // region, then the end notice and apply. A failure at any step skips the end notice, the
        // optimized flag and the apply.
        override fun call(nothing: Unit): ITask<RegionRouteData> {
            return getRegionRouteData()
        }
    }).taskMap(object : Func1<ITask<RouteItemData>, RegionRouteData> {
        // Passing null as region makes findRouteItem start from the remembered region or the
        // guide, not from an explicit choice.
        override fun call(routeData: RegionRouteData): ITask<RouteItemData> {
            return buildRouteTask(routeData, null)
        }
    }).map(object : Func1<RouteItemData, RouteItemData> {
        // Applying sets currentRoute and routerChanged and, for the main router, stores the
        // region, but it does not connect; chooseSpecifyRegion is the path that also connects.
        override fun call(routeItem: RouteItemData): RouteItemData {
            getNotifyService().notify("region_get_end", "", null)
            optimized = true
            return applyRoute(routeItem)
        }
    }).toTask()

    /**
     * Example: on the main router, while connected, with a stored regionName equal to region, this
     * succeeds at once with no request or probe. In every other case route data is fetched and the
     * overload below runs.
     */
    override fun chooseSpecifyRegion(region: String?): ITask<Unit> {

        //当前网络的region就是选择的region则无需在建立连接
        if (mainRouter && connector.isConnectedNow() && region == getCurrentRegion()?.regionName) {
            return Tasker.success(Unit)
        }

        return Tasker.from(getRegionRouteData()).taskMap(object : Func1<ITask<Unit>, RegionRouteData> {
            override fun call(routeData: RegionRouteData) = chooseSpecifyRegion(routeData, region)

        }).toTask()
    }

    /**
     * Probes for the route of region, applies it, then asks the connector to connect. A null or
     * empty region falls back to the remembered region, the guide and parallel probing. An error
     * 910 or 916 from the route task stops the chain before connect.
     */
    override fun chooseSpecifyRegion(regionRouteData: RegionRouteData, region: String?): ITask<Unit> = Tasker.from(buildRouteTask(regionRouteData, region)).map(object : Func1<RouteItemData, RouteItemData> {
        override fun call(routeItem: RouteItemData) = applyRoute(routeItem)
    }).taskMap(object : Func1<ITask<Unit>, RouteItemData> {
        override fun call(routeItem: RouteItemData) = connector.connect()
    }).toTask()

    /**
     * Names come from the route data through RegionNameMapper, so a cached answer gives the list
     * without a request.
     */
    override fun getRegionList(): ITask<List<String>> = Tasker.from(getRegionRouteData()).map(RegionNameMapper).toTask()

    /**
     * 最后阶段的测速请求是并行的，probed标志位表示是否进行过测速
     * 对于服务成功的情况，只要其中一条ok就可以立马退出
     */
    private fun findRouteItem(routeData: RegionRouteData, region: String?, probed: AtomicBoolean): RouteItemData? {
        // Runs on the background thread started by buildRouteTask and may block while probes run.
        // A missing route list is treated as empty.
        val routeList = routeData.routeList ?: listOf()
        val currentRegion = getCurrentRegion()

        //首先根据指定选择
        if (!TextUtils.isEmpty(region)) {
            // With an explicit region, only items of that region are probed, in list order, and no
            // later step runs; if none of them is available the result is null.
            routeList.forEach { item ->
                if (!item.region.isNullOrEmpty() && item.region == region) {
                    val available = checkRouteAvailable(probed, item)
                    if (available) {
                        Agl.d("router:: find specify router is ${item.region}")
                        return item
                    }
                }
            }
            return null
        }

        //其次根据历史找到最适合的region
        if (currentRegion != null && !currentRegion.regionName.isNullOrEmpty()) {
            // When a region is remembered, the guide is not tried even if the remembered region
            // fails; the search goes straight to parallel probing.
            routeList.forEach { item ->
                if (!item.region.isNullOrEmpty() && item.region == currentRegion.regionName) {
                    val available = checkRouteAvailable(probed, item)
                    if (available) {
                        Agl.d("router:: find latest select router is ${item.region}")
                        return item
                    }
                }
            }

        } else {
            //否则根据推荐区域请求选择
            if (!routeData.guide.isNullOrEmpty()) {
                // The guide step runs only when no region is remembered.
                routeList.forEach { item ->
                    if (!item.region.isNullOrEmpty() && item.region == routeData.guide) {
                        val available = checkRouteAvailable(probed, item)
                        if (available) {
                            Agl.d("router:: find guide router is ${item.region}")
                            return item
                        }
                    }
                }

            }
        }

        //最后并行测速，找到任意一个可用的地区
        var foundItem: RouteItemData? = null
        // seeking ends the wait at the first success; finished counts finished or skipped items so
        // the wait also ends when all fail.
        val seeking = AtomicBoolean(true)
        // Example: with four items, one of them with an empty region, that item counts as finished
        // at once and three probes run. If all three fail, finished reaches 4 and the result is
        // null. With an empty list the loop below does not wait at all.
        val finished = AtomicInteger(0)
        routeList.forEach { item ->
            if (item.region.isNullOrEmpty()) {
                finished.incrementAndGet()
                return@forEach
            }
            // Each named item is probed on its own cached-pool thread. A success records the item
            // and clears seeking before it counts itself as finished.
            ThreadUtils.executeByCached(object : ThreadUtils.SimpleTask<Void>() {
                override fun exec() {
                    if (checkRouteAvailable(probed, item)) {
                        foundItem = item
                        seeking.set(false)
                        Agl.d("router:: find available router is ${item.region}")
                    }
                    finished.incrementAndGet()
                }
            })
        }

        // Polls every 10 ms with no time limit of its own. When no probe succeeds, the wait lasts
        // until every probe has finished.
        while (seeking.get() && finished.get() < routeList.size) {
            Thread.sleep(10)
        }

        return foundItem
    }

    /**
     * Runs findRouteItem on the sub handler thread, since it sleeps and probes, and delivers the
     * result on the main handler. No match gives 910 when nothing was probed, for example an
     * explicit region absent from the list, and 916 when at least one probe ran and failed.
     */
    private fun buildRouteTask(routeData: RegionRouteData, region: String?): ITask<RouteItemData> {
        return Tasker.empty<Unit>().runOnSubThread(UIHandler.sub()).hookMap(object : Action2<Unit, IAwait<RouteItemData>> {
            override fun call(nothing: Unit?, await: IAwait<RouteItemData>) {
                // Shared by every probe in this search, including those on pool threads, hence
                // atomic.
                val probed = AtomicBoolean(false)
                val foundItem = findRouteItem(routeData, region, probed)

                if (foundItem == null) {
                    val errorString = "region not exist: guide region is ${routeData.guide}, default region is ${routeData.region}, choose region is $region"
                    if (!probed.get()) {
                        Agl.d(errorString)
                        await.onError(CodedGatewayError(910, errorString))
                    } else {
                        await.onError(CodedGatewayError(916, errorString))
                    }
                } else {
                    await.onSuccess(foundItem)
                }
            }

        }).runOnMainThread(UIHandler.main()).toTask()
    }

    /**
     * Marks that a probe ran, then lets the item seek its lowest-delay address; the item's
     * isPrepared flag is the answer.
     */
    private fun checkRouteAvailable(probed: AtomicBoolean, item: RouteItemData): Boolean {
        probed.set(true)
        item.seekMinimalDelayIpOrHost()
        return item.isPrepared
    }

    /**
     * Sets the current route and, for the main router, stores its region, so later searches
     * without an explicit region try it first.
     */
    private fun applyRoute(item: RouteItemData): RouteItemData {
        updateRouter(item)
        cacheCurrentRegion(item)
        return item
    }

    /**
     * Returns cachedRouteData when present. Otherwise it sends GetRegionRoute to the approute
     * service with the app key as Gw-Key and an empty JSON object as body.
     */
    override fun getRegionRouteData(): ITask<RegionRouteData> {
        val request = IGatewayService.GatewayRequestInfo().apply {
            servicePath = "approute"
            httpPath = "GetRegionRoute"
            header.put("Gw-Key", getPackageService().getAppKey())
            setBody(JSONObject().toJSONString())
        }

        if (cachedRouteData != null) {
            Agl.d(JSON.toJSONString(cachedRouteData, true))
            return Tasker.success(cachedRouteData)
        }

        return Tasker.from(connector.requester.request(request)).map(object : Func1<RegionRouteData, IGatewayService.GatewayRespondInfo> {
            override fun call(response: IGatewayService.GatewayRespondInfo): RegionRouteData {
                // A Client-Ip header in the response is passed to the device service whether or
                // not the body is valid.
                if (response.header.containsKey("Client-Ip")) {
                    val ip = response.header["Client-Ip"]!!
                    getDeviceService()?.updateClientIp(ip)
                }

                // The body must be JSON with Code 0 and a Data object. An empty body, another code
                // or a missing Data all end in error 909 with nothing cached, so the next call
                // sends the request again.
                val body = response.body
                var routeData: RegionRouteData? = null
                if (!body.isNullOrEmpty()) {
                    val json = JSON.parseObject(body)
                    val code = json.getInteger("Code")
                    if (code != null && code == 0) {
                        routeData = json.getObject("Data", RegionRouteData::class.java)
                    }
                }
                if (routeData == null) throw CodedGatewayError(909)
                cachedRouteData = routeData
                return routeData
            }
        }).toTask()
    }

    /**
     * Each service is looked up on first use and kept. A lookup that returns null fails with a
     * NullPointerException at the !! in its getter.
     */
    private var packageService: IPackageService? = null
    private var notifyService: INotifyService? = null
    private var deviceService: IDeviceInnerService? = null
    private fun getPackageService(): IPackageService {
        if (packageService == null) packageService = ServiceFinderProxy.findService(IPackageService::class.java)
        return packageService!!
    }

    private fun getNotifyService(): INotifyService {
        if (notifyService == null) notifyService = ServiceFinderProxy.findService(INotifyService::class.java)
        return notifyService!!
    }

    private fun getDeviceService(): IDeviceInnerService {
        if (deviceService == null) deviceService = ServiceFinderProxy.findService(IDeviceInnerService::class.java)
        return deviceService!!
    }
}

/**
 * Lists region names in route order, skipping items with a null or empty region. Duplicates are
 * kept, and a null route list gives an empty list.
 */
private object RegionNameMapper : Func1<List<String>, RegionRouteData> {
    override fun call(routeData: RegionRouteData): ArrayList<String> {
        return ArrayList<String>().also { names ->
            val routeList = routeData.routeList
            routeList?.forEach { routeItem ->
                if (!routeItem.region.isNullOrEmpty()) names.add(routeItem.region!!)
            }
        }
    }
}
