/*
 * Reads the gateway section of the network config and runs requests through one long-lived TCP
 * connector, with extra one-off connectors for requests to other regions. onServiceLoad parses
 * region id, host/port pairs and timeouts into fields. onServiceStart reads those fields to init
 * the default connector, seed its router, and start the network receiver, the connection monitor
 * and the background keep-alive, so load must come first. Connect and disconnect events from the
 * connector are forwarded to every monitor added through registerGatewayMonitor. Network-change
 * callbacks use the injected package service to decide whether to connect or disconnect.
 */
package com.dc.angry.gateway;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.gateway.IDataProcessor;
import com.dc.angry.api.interfaces.gateway.IGatewayTcpMonitor;
import com.dc.angry.api.interfaces.gateway.ITcpMonitor;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.api.service.internal.IPushInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.arch.tuple.Tuple2;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.gateway.api.IGatewayTcpConnector;
import com.dc.angry.gateway.bean.RouteItemData;
import com.dc.angry.gateway.bean.TcpClientConfig;
import com.dc.angry.gateway.connection.BackgroundKeepAlive;
import com.dc.angry.gateway.connection.NetworkChangeReceiver;
import com.dc.angry.gateway.connection.TcpMonitorDispatcher;
import com.dc.angry.gateway.exception.CodedGatewayError;
import com.dc.angry.gateway.router.TcpConnector;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@ServiceProviders({@ServiceProvider(IGatewayService.class), @ServiceProvider(IGatewayInnerService.class)})
public class GatewayService implements IGatewayTcpMonitor, IServiceLifecycle<JSONObject>,
        IGatewayService, IGatewayInnerService {

    // Set from outside through the generated provider. The network callbacks below dereference it
    // with no null check, so it has to be injected before they run.
    IPackageInnerService mPackageInnerService;
    // Also injected from outside. wakeup() checks it for null before using it.
    IPushInnerService mPushInnerService;

    private NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

    // The net_config object itself. onServiceLoad adds a tcp_config entry to it, so
    // getNetworkConfig returns the parsed section plus that entry.
    private JSONObject mNetConfig;
    // Template config for the default connector. distributeTo clones it, so per-call changes stay
    // off this instance.
    private TcpClientConfig mOriginTcpConfig;
    // Host/port pairs in the order they appear in the config's hosts array.
    private List<Tuple2<String, String>> mOriGatewayList;
    private String mOriginRegionId;

    // Fans connect and disconnect events out to the monitors registered by callers.
    private TcpMonitorDispatcher monitorDispatcher = new TcpMonitorDispatcher();

    private IGatewayTcpConnector mGatewayTcpConnector;

    public GatewayService() {
        mGatewayTcpConnector =
                new TcpConnector(true);
    }

    @Override
    public void cleanRegionCache() {
        mGatewayTcpConnector.getRouterManager().cleanCurrentRegion();
    }

    // Requires net_config, its region_id and its hosts array. Without them the calls below
    // dereference null. Hosts are parsed before the timeouts, and the finished TcpClientConfig
    // object is then stored into the same JSONObject.
    @Override
    public void onServiceLoad(JSONObject config) {
        mNetConfig = config.getJSONObject("net_config");
        mOriginRegionId = mNetConfig.getString("region_id");
        analysisConfigIpList();
        analysisTcpClientConfig();
        mNetConfig.put("tcp_config", mOriginTcpConfig);
    }

    // A key is copied only when it is present, so an absent key leaves the TcpClientConfig default
    // in place. For example, a config with only connect_timeout changes just that field.
    private void analysisTcpClientConfig() {

        mOriginTcpConfig = new TcpClientConfig();

        Integer pingTimeout = mNetConfig.getInteger("ping_timeout");
        Integer connectTimeout = mNetConfig.getInteger("connect_timeout");
        Integer requestTimeout = mNetConfig.getInteger("request_timeout");
        Integer resolveHostTimeout = mNetConfig.getInteger("resolve_timeout");

        if (pingTimeout != null) {
            mOriginTcpConfig.ping_timeout = pingTimeout;
        }
        if (connectTimeout != null) {
            mOriginTcpConfig.connect_timeout = connectTimeout;
        }
        if (requestTimeout != null) {
            mOriginTcpConfig.request_timeout = requestTimeout;
        }
        if (resolveHostTimeout != null) {
            mOriginTcpConfig.resolve_host_timeout = resolveHostTimeout;
        }
    }

    private void analysisConfigIpList() {

        String defaultPort = mNetConfig.getString("port");
        JSONArray hosts = mNetConfig.getJSONArray("hosts");

        mOriGatewayList = new ArrayList<>();
        for (int i = 0; i < hosts.size(); i++) {
            String host = hosts.getString(i);
            String port;
            if (host.contains(":")){
                String[] hostPortPair = host.split(":");
                if (hostPortPair.length == 2) {
                    host = hostPortPair[0];
                    port = hostPortPair[1];
                } else {
                    port = defaultPort;
                }
            } else {
                port = defaultPort;
            }
            mOriGatewayList.add(new Tuple2<>(host, port));
        }
    }


    // Parses the response body into resultClazz. If parsing throws, it falls back to an instance
    // from the public no-arg constructor, and if that also throws the mapped value is null. Both
    // failures are only printed, never turned into a task error.
    @Override
    public <T> ITask<T> distributeWithConvert(GatewayRequestInfo requestInfo, Class<T> resultClazz) {
        return Tasker.from(distribute(requestInfo))
                .map(res -> {
                    try {
                        return JSON.parseObject(res.body, resultClazz);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        return resultClazz.getConstructor().newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                })
                .toTask();
    }

    @Override
    public JSONObject getNetworkConfig() {
        return mNetConfig;
    }

    @Override
    public boolean isGatewayConnected() {
        return mGatewayTcpConnector.isConnectedNow();
    }

    // A request for the current region goes through the default connector. Any other region gets a
    // fresh connector built from a clone with keep_connection off. That connector selects the
    // region using route data fetched by the default connector's router, then sends the request.
    // DcEx errors pass through unchanged, and every other error is wrapped as SG_GATEWAY_UNKNOWN.
    // Region names are compared with case-sensitive equals.
    @Override
    public ITask<GatewayRespondInfo> distributeTo(GatewayRequestInfo requestInfo, String regionName) {
        if (requestInfo == null || TextUtils.isEmpty(regionName)) {
            return Tasker.error(IGatewayService.GatewayExFactory.SG_GATEWAY_PARAM_ERROR.create());
        }

        if (getCurrentRegion() != null && getCurrentRegion().regionName.equals(regionName)) {
            return distribute(requestInfo);
        }

        IGatewayTcpConnector otherRegionConnector =
                new TcpConnector(false);
        // Cloning keeps the keep_connection change off the shared template that the default
        // connector uses.
        TcpClientConfig config = mOriginTcpConfig.clone();
        config.keep_connection = false;
        otherRegionConnector.init(config);

        return Tasker.from(mGatewayTcpConnector.getRouterManager()
                .getRegionRouteData())
                .taskMap(regionRouteData -> otherRegionConnector.getRouterManager()
                        .chooseSpecifyRegion(regionRouteData, regionName))
                .taskMap(nothing -> otherRegionConnector.getRequester().request(requestInfo))
                .doOnError(e -> Tasker.error(
                        e instanceof DcEx ? e : IGatewayService.GatewayExFactory.SG_GATEWAY_UNKNOWN.create(e)
                ))
                .toTask();
    }

    // Builds the initial route from the configured hosts. Each host is added to the ip list in
    // config order and mapped to its own port, under the region id read at load time.
    private RouteItemData generateDefaultRouterItem() {

        RouteItemData data = new RouteItemData();
        data.setIps(new ArrayList<>());
        for (Tuple2<String, String> hostPort : mOriGatewayList) {
            data.getIps().add(hostPort.getItem1());
            data.mapIpToPort(hostPort.getItem1(), hostPort.getItem2());
        }
        data.setRegionId(mOriginRegionId);
        return data;
    }

    // Relies on onServiceLoad having filled mOriginTcpConfig and mOriGatewayList. The connector is
    // initialised before its router is seeded with the default route, and only then do the
    // receiver, the monitor and the keep-alive start.
    @Override
    public void onServiceStart() {

        mGatewayTcpConnector.init(mOriginTcpConfig);
        mGatewayTcpConnector.getRouterManager()
                .updateRouter(generateDefaultRouterItem());

        networkChangeReceiver.start();
        registerTcpMonitor();
        monitorAppForeground();
    }

    // When idle, drops the default connection only if one is open. On wakeup it asks the push
    // service to reconnect from its cache and does not reconnect the gateway itself here.
    private void monitorAppForeground() {

        new BackgroundKeepAlive() {
            @Override
            public void onIdle() {
                if (mGatewayTcpConnector.isConnectedNow()) {
                    mGatewayTcpConnector.disConnect();
                }
            }

            @Override
            public void wakeup() {
                if (mPushInnerService != null) {
                    mPushInnerService.connectPushWithCache();
                }
            }
        }.start();
    }

    private void registerTcpMonitor() {

        // The anonymous monitor sends connector events through this class's own
        // onConnected/onDisconnected, which then reach every registered gateway monitor.
        mGatewayTcpConnector.registerMonitor(new ITcpMonitor() {
            @Override
            public void onConnected() {
                GatewayService.this.onConnected();
            }

            @Override
            public void onDisconnected() {
                GatewayService.this.onDisconnected();
            }
        });
    }

    @Override
    public void onServiceUnload() {
    }

    @Override
    public void onConnected() {
        monitorDispatcher.connected();
    }

    @Override
    public void onDisconnected() {
        monitorDispatcher.notifyDisconnected();
    }

    @Override
    public ITask<GatewayRespondInfo> distribute(GatewayRequestInfo requestInfo) {
        if (requestInfo == null) {
            return Tasker.error(IGatewayService.GatewayExFactory.SG_GATEWAY_PARAM_ERROR.create());
        }

        return Tasker.from(mGatewayTcpConnector.getRequester().request(requestInfo))
                .toTask();
    }

    // Maps router failures to gateway errors. A CodedGatewayError becomes GATEWAY_ROUTE_ERROR
    // carrying its code and message. A GatewayEx with code 204102 becomes GATEWAY_IP_BANNED, any
    // other GatewayEx becomes GATEWAY_ROUTE_ERROR, and anything else becomes GATEWAY_UNKNOWN.
    @Override
    public ITask<List<String>> getRegionList() {
        return Tasker.from(mGatewayTcpConnector.getRouterManager().getRegionList())
                .doOnError(e ->
                        Tasker.error(e instanceof CodedGatewayError ?
                                IGatewayService.GatewayExFactory.GATEWAY_ROUTE_ERROR.create(e,
                                        ((CodedGatewayError) e).getCode(), e.getMessage())
                                : e instanceof GatewayEx ? ((GatewayEx) e).getCode() == 204102 ?
                                IGatewayService.GatewayExFactory.GATEWAY_IP_BANNED.create(e)
                                : IGatewayService.GatewayExFactory.GATEWAY_ROUTE_ERROR.create(e)
                                : IGatewayService.GatewayExFactory.GATEWAY_UNKNOWN.create(e)))
                .toTask();
    }

    // Uses the same error mapping as getRegionList, with one addition: a GatewayEx with code
    // 204001 becomes GATEWAY_DISCONNECT.
    @Override
    public ITask<AngryVoid> chooseRegion(String regionName) {
        if (TextUtils.isEmpty(regionName)) {
            return Tasker.error(IGatewayService.GatewayExFactory.GATEWAY_PARAM_ERROR.create());
        }
        return Tasker.from(mGatewayTcpConnector.chooseRegion(regionName))
                .map(nothing -> AngryVoid.instance)
                .doOnError(e -> {
                    GatewayEx err;
                    if (e instanceof CodedGatewayError) {
                        int code = ((CodedGatewayError) e).getCode();
                        err = IGatewayService.GatewayExFactory.GATEWAY_ROUTE_ERROR.create(e, code, e.getMessage());
                    } else if (e instanceof GatewayEx) {
                        switch (((GatewayEx) e).getCode()) {
                            case 204001:
                                err = IGatewayService.GatewayExFactory.GATEWAY_DISCONNECT.create(e);
                                break;
                            case 204102:
                                err = IGatewayService.GatewayExFactory.GATEWAY_IP_BANNED.create(e);
                                break;
                            default:
                                err = IGatewayService.GatewayExFactory.GATEWAY_ROUTE_ERROR.create(e);
                                break;
                        }
                    } else {
                        err = IGatewayService.GatewayExFactory.GATEWAY_UNKNOWN.create(e);
                    }
                    return Tasker.error(err);
                })
                .toTask();
    }

    // May return null. distributeTo checks for that before comparing region names.
    @Override
    public RegionInfo getCurrentRegion() {
        return mGatewayTcpConnector.getRouterManager().getCurrentRegion();
    }

    @Override
    public void registerGatewayMonitor(IGatewayTcpMonitor monitor) {
        monitorDispatcher.addMonitor(monitor);
    }

    @Override
    public void unregisterGatewayMonitor(IGatewayTcpMonitor monitor) {
        monitorDispatcher.removeMonitor(monitor);
    }

    @Override
    public void clearGatewayMonitor() {
        monitorDispatcher.clear();
    }

    @Override
    public String getDefaultRegionId() {
        return mGatewayTcpConnector.getRouterManager().getRegionId();
    }

    @Override
    public IDataProcessor getDefaultDataProcessor() {
        return mGatewayTcpConnector.getDataProcessor();
    }

    @Override
    public void onNetworkDisconnect() {
        if (mPackageInnerService.isInitialized()) {
            mGatewayTcpConnector.disConnect();
        }
    }

    // The connect result goes to a Tasker.StubAwait rather than back to the caller, so no failure
    // surfaces here.
    @Override
    public void onNetworkConnected() {
        if (mPackageInnerService.isInitialized()) {
            startConnectDefaultGateway().await(new Tasker.StubAwait<>());
        }
    }

    @Override
    public String getDefaultHost() {
        return mGatewayTcpConnector.getRouterManager().getHost();
    }

    @Override
    public String getDefaultPort() {
        return mGatewayTcpConnector.getRouterManager().getPort();
    }

    // If the connector is already connected, this succeeds at once without calling start() again.
    @Override
    public ITask<Unit> startConnectDefaultGateway() {
        if (mGatewayTcpConnector.isConnectedNow()) {
            return Tasker.success(Unit.INSTANCE);
        } else {
            return mGatewayTcpConnector.start();
        }
    }
}
