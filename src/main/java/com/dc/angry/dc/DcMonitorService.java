/*
 * Reports tracking events to the gateway service adtrace.v2 and keeps delivery state in the events
 * preference store. doMonitor builds an extension or custom payload and drops once-only events
 * already marked sent; sendActiveEvent posts a per-region activation event from a gateway connect
 * callback and then replays cached events. sendEvent2Server retries failed posts with growing
 * delays, stores the pending payload in unsend_events, an object mapping cache id to path and
 * data, after the first failure, and removes it after a later success. saveSuccessConfig records
 * the sent and active marks. onServiceStart ties gateway connects and the OnCreate and OnStop
 * lifecycle events to these sends.
 */
package com.dc.angry.dc;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.interfaces.gateway.IGatewayTcpMonitor;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.DateUtil;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.NetworkUtils;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

@ServiceProviders({
        @ServiceProvider(extra = "dianchu",
                value = IMonitorService.class),
        @ServiceProvider(com.dc.angry.api.service.external.IDcMonitor.class)
})
class DcMonitorService implements IDcMonitor, com.dc.angry.api.service.external.IDcMonitor, IMonitorService, IServiceLifecycle<JSONObject> {
    // Gateway HTTP paths; PATH_ACTIVE selects the activation handling in sendEvent2Server and
    // saveSuccessConfig, the other two the once-only marking in saveSuccessConfig.
    private static final String PATH_ACTIVE = "active_event";
    private static final String PATH_CUSTOM = "custom_event";
    private static final String PATH_EXTENTION = "extension_event";

    // A trackName equal to this selects the extension payload in doMonitor; any other name takes
    // the custom branch.
    private static final String TRACKNAME_EXT = "dc_extension";
    private static final String EVENTID_KEY = "event_id";
    private static final String EVENTNAME_KEY = "event_name";
    // Read from the top-level extra or info object and written into payload data; true lets an
    // event be sent again, absent or false makes it once-only.
    private static final String REPEAT_KEY = "isRepeat";
    private static final String ROLEID_KEY = "role_id";
    private static final String IP_KEY = "ip";
    private static final String EVENT_100 = "event_100";
    private static final String EVENT_101 = "event_101";

    // mAdUUID and mChannelId come from onServiceLoad's config and go into every payload, so a send
    // before loading carries null for both.
    private String mAdUUID;

    private String mChannelId;

    // These services are used without null checks by onServiceStart and every send path, so they
    // must be set before those run.
    IPackageService mIPackageService;

    IGatewayInnerService mInternalNetEvent;

    IAndroidService mAndroidService;

    IGatewayService mGatewayService;

    @Override
    public void onServiceLoad(JSONObject config) {
        // fastjson's getString returns null for a missing key, so an absent entry leaves the field
        // null.
        mAdUUID = config.getString("ad_uuid");
        mChannelId = config.getString("channel_id");

    }

    // Marked repeatable so each entry into the main scene is reported, bypassing the once-only
    // check in doMonitor.
    final void sendEnterMainSceneEvent() {
        JSONObject data = new JSONObject();
        data.put(REPEAT_KEY, true);
        doMonitor("进入主界面", EVENT_100, data);
    }

    @Override
    public void onServiceStart() {
        // This monitor stays registered, so each onConnected runs sendActiveEvent, which itself
        // skips regions already marked active.
        mInternalNetEvent.registerGatewayMonitor(new IGatewayTcpMonitor.DefaultGatewayTcpMonitor() {
            @Override
            public void onConnected() {
                sendActiveEvent();
            }
        });

        // When the gateway is not yet connected, a one-shot monitor defers the event to the next
        // connect and unregisters itself after sending.
        mAndroidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnCreate, event -> {
            if (mInternalNetEvent.isGatewayConnected()) {
                sendEnterMainSceneEvent();
            } else {
                mInternalNetEvent.registerGatewayMonitor(new IGatewayTcpMonitor.DefaultGatewayTcpMonitor() {
                    @Override
                    public void onConnected() {
                        sendEnterMainSceneEvent();
                        mInternalNetEvent.unregisterGatewayMonitor(this);
                    }
                });
            }
        });

        // Each OnStop reports event_101 as repeatable, so the once-only mark never suppresses it.
        mAndroidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnStop, event -> {
            JSONObject data = new JSONObject();
            data.put(REPEAT_KEY, true);
            doMonitor("放入后台", EVENT_101, data);
        });
    }

    @Override
    public void onServiceUnload() {
    }

    @Override
    public void active() {
    }

    @Override
    public void extension(String data) {
    }

    @Override
    public void custom(String path, String name, String data) {
    }

    // Builds the path-specific payload into extra's data, sends it, and on success records the
    // outcome; a send that fails all retries is left to the cache copy written on its first
    // failure.
    @Override
    public void doMonitor(String trackName, String trackId, JSONObject extra) {
        if (trackId == null) return;

        if (extra == null) {
            extra = new JSONObject();
        }

        Agl.d("event --> trackName = " + trackName + " & trackId=" + trackId + " & extra = " + extra.toJSONString());

        String roleId = extra.getString(ROLEID_KEY);
        // The dedup key joins trackId and role_id: trackId event_5 with role_id r9 gives
        // event_5r9, and without role_id it is just event_5.
        String key = trackId + (roleId == null ? "" : roleId);

        boolean isRepeat = extra.containsKey(REPEAT_KEY) && extra.getBoolean(REPEAT_KEY);

        // A once-only event whose key saveSuccessConfig already set to 1 is dropped; repeatable
        // events skip this check.
        if (!isRepeat && PreferManager.useEvents().get(key, 0) == 1) { // repeat
            return;
        }

        String path = null;
        // Extension events must carry a JSONObject under data in extra; it is enriched in place
        // with app key, region, device ids, timestamp, ad_uuid, channel_id and user agent.
        if (TRACKNAME_EXT.equals(trackName)) {//扩展协议
            path = PATH_EXTENTION;

            JSONObject data = extra.getJSONObject("data");
            data.put("app_key", mIPackageService.getAppKey());
            data.put("logical_region_id", mInternalNetEvent.getDefaultRegionId());
            data.put("device_id", DeviceUtil.getDeviceId());
            data.put("mac", DeviceUtil.getMacAddress());
            data.put("timestamp", DateUtil.timestamp(false));
            data.put("ad_uuid", mAdUUID);
            data.put("channel_id", mChannelId);
            data.put("user_agent", System.getProperty("http.agent"));

            extra.put("data", data);

        } else {//自定义协议
            path = PATH_CUSTOM;

            // Custom events replace the caller's data with a fixed-schema object; the caller's
            // value survives only as reserve1, serialized to a string if it was a JSONObject and
            // omitted if null.
            Object callerData = extra.get("data");

            JSONObject data = new JSONObject();

            if (callerData instanceof JSONObject) {
                data.put("reserve1", ((JSONObject) callerData).toJSONString());
            } else if (callerData != null) {
                data.put("reserve1", callerData);
            }
            data.put("device_id", DeviceUtil.getDeviceId());
            data.put("mac", DeviceUtil.getMacAddress());
            data.put("os", 0);
            data.put("timestamp", DateUtil.timestamp(false));
            data.put("ad_uuid", mAdUUID);
            data.put("channel_id", mChannelId);
            data.put("user_agent", System.getProperty("http.agent"));
            data.put("ex_user_agent", null);
            data.put(EVENTID_KEY, trackId);
            data.put(EVENTNAME_KEY, trackName);
            data.put("ip", NetworkUtils.getIPAddress(true));
            // isRepeat is copied into data so a cached copy replayed by sendCacheEvents carries
            // its own repeat flag into saveSuccessConfig.
            data.put(REPEAT_KEY, isRepeat);

            JSONObject reserve2 = new JSONObject();
            reserve2.put("deviceType", PreferManager.useDevice().get("DCDeviceIdType", ""));
            reserve2.put("version", "2.0.0-Alpha30");
            data.put("reserve2", reserve2);

            extra.put("data", data);
        }

        final String finalPath = path;
        final JSONObject finalObj = extra;
        // trackId, not key, is passed as the send key because sendEvent2Server appends role_id
        // itself, giving the same key; the empty regionId turns off the region check there.
        sendEvent2Server(path, extra, trackId, "").await(data -> {
            saveSuccessConfig(finalPath, finalObj, key);
        }, ex -> {

        });
    }

    // Replays every cached entry once, without retry; an entry leaves the store only when its
    // resend succeeds, through saveSuccessConfig with the cache id as key.
    private void sendCacheEvents() {
        JSONObject cacheEventObjs = JSON.parseObject(PreferManager.useEvents().get("unsend_events", "{}"));
        if (cacheEventObjs == null) {
            return;
        }

        for (String key : cacheEventObjs.keySet()) {
            if (key == null) continue;

            JSONObject object = cacheEventObjs.getJSONObject(key);
            if (object == null) continue;

            Agl.d("sendCacheEvents key = %s, object = %s", key, object.toJSONString());

            final String path = object.getString("path");
            // eventData is the stored inner payload, so saveSuccessConfig reads the isRepeat flag
            // that doMonitor or the first failed attempt wrote into it.
            final JSONObject eventData = object.getJSONObject("data");

            Tasker.just(() -> {
                IGatewayService.GatewayRequestInfo requestInfo = new IGatewayService.GatewayRequestInfo();
                requestInfo.httpPath = path;
                requestInfo.servicePath = "adtrace.v2";
                requestInfo.setBody(eventData.toJSONString());
                return requestInfo;
            }).taskMap(reqInfo -> mGatewayService.distribute(reqInfo))
                    .map(gatewayRequestInfo -> gatewayRequestInfo.body)
                    .await(data -> {
                        // The cache id doubles as the mark key: a region id marks that region
                        // active, a plain dedup key is marked sent when once-only, and a
                        // timestamped id of a repeatable event is only removed.
                        saveSuccessConfig(path, eventData, key);
                    });
        }
    }

    private void sendActiveEvent() {
        final String regionId = mInternalNetEvent.getDefaultRegionId();
        // With no default region id, or one already marked active, only the cache is replayed.
        if (TextUtils.isEmpty(regionId) || isRegionActive(regionId)) {
            sendCacheEvents();
            return;
        }

        JSONObject data = new JSONObject();
        data.put("device_id", DeviceUtil.getDeviceId());
        data.put("mac", DeviceUtil.getMacAddress());
        data.put("os", 0);
        data.put("timestamp", DateUtil.timestamp(false));
        data.put("ad_uuid", mAdUUID);
        data.put("channel_id", mChannelId);
        data.put("user_agent", System.getProperty("http.agent"));
        data.put("ex_user_agent", null);

        JSONObject obj = new JSONObject();
        obj.put("data", data);

        // The cache is replayed after either outcome; on success saveSuccessConfig runs first, so
        // the region is marked active and its cache entry removed before the replay, avoiding a
        // second send of it.
        sendEvent2Server(PATH_ACTIVE, obj, "", regionId).await(result -> {
            saveSuccessConfig(PATH_ACTIVE, obj, regionId);
            sendCacheEvents();
        }, error -> {
            sendCacheEvents();
        });
    }

    // Posts info's data as the body to path on adtrace.v2 and delivers the response body on the
    // main thread; count and cacheId are per-call arrays so the lambdas can update them, and count
    // grows by one each time the request is built.
    private Tasker<String> sendEvent2Server(String path, JSONObject info, String key, String regionId) {
        final int[] count = {0};
        final String[] cacheId = {null};
        final JSONObject jsonObject = info.getJSONObject("data");
        // The same data object feeds every attempt and the cache entry, so changes made during
        // retries appear in later request bodies too.
        final JSONObject data = jsonObject == null ? new JSONObject() : jsonObject;
        return Tasker.just(() -> {
            count[0]++;
            IGatewayService.GatewayRequestInfo requestInfo = new IGatewayService.GatewayRequestInfo();
            requestInfo.httpPath = path;
            requestInfo.servicePath = "adtrace.v2";
            requestInfo.setBody(data.toJSONString());
            return requestInfo;
        }).taskMap(reqInfo -> mGatewayService.distribute(reqInfo))
                .map(gatewayRequestInfo -> gatewayRequestInfo.body)
                .<String>runOnSubThread(UIHandler.INSTANCE.sub())
                .retryWhen(throwable -> {
                    // The fifth failed attempt returns the error instead of waiting again.
                    if (count[0] == 5) {
                        return Tasker.error(throwable); // 结束循环
                    }

                    if (count[0] < 5) {
                        final int timeBase = 5000;
                        // The delay doubles from 5000 ms: count 1 gives 5000, 2 gives 10000, 3
                        // gives 20000, 4 gives 40000, 75000 ms in all, and Thread.sleep blocks the
                        // thread running this callback meanwhile.
                        final int delayTime = (int) (timeBase * Math.pow(2, count[0] - 1));

                        Agl.d("DcMonitorService retryWhen count[0] = %d, delayTime = %d, %s", count[0], delayTime, "thread = " + Thread.currentThread().getName());
                        try {
                            Thread.sleep(delayTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        boolean isOnceOnly = true;
                        // isOnceOnly is the inverse of the isRepeat flag in the payload.
                        if (info.containsKey(REPEAT_KEY)) {
                            isOnceOnly = !info.getBoolean(REPEAT_KEY);
                        }

                        // finalKey matches doMonitor's dedup key because key is the trackId; for
                        // activation sends key is empty and info has no role_id.
                        String roleId = info.getString(ROLEID_KEY);
                        String finalKey = (key == null ? "" : key) + (roleId == null ? "" : roleId);

                        // If another send of this once-only event already succeeded, retrying
                        // stops; a cache entry exists to remove only when count is above 1, since
                        // it is written at the first failure.
                        if (PreferManager.useEvents().get(finalKey, 0) == 1 && isOnceOnly) {
                            if (count[0] > 1) {
                                removeCacheKey(finalKey);
                            }
                            return Tasker.error(throwable); // 结束循环
                        }

                        // Applies only to activation sends, which pass a region id: once another
                        // send marked the region active, its cache entry is removed and retrying
                        // stops.
                        if (!TextUtils.isEmpty(regionId) && isRegionActive(regionId)) {
                            removeCacheKey(regionId);
                            return Tasker.error(throwable);
                        }

                        // Written once, at the first failure, so a send that fails every retry
                        // stays in unsend_events for sendCacheEvents.
                        if (count[0] == 1) { // 只执行一次
                            String id = finalKey;
                            if (PATH_ACTIVE.equals(path)) {
                                id = mInternalNetEvent.getDefaultRegionId();
                            }else{
                                // Extension payloads gain the repeat flag here; custom ones
                                // already carry it.
                                data.put(REPEAT_KEY, !isOnceOnly);

                                // Repeatable events get a millisecond-suffixed id, so two pending
                                // event_101 sends keep separate entries; once-only events use
                                // finalKey and overwrite each other.
                                id = isOnceOnly ? finalKey : finalKey + System.currentTimeMillis();
                            }

                            // cacheId[0] belongs to this send, so overlapping sends keep their
                            // own cache ids.
                            cacheId[0] = id;

                            // The whole store is re-read and rewritten, so entries of other sends
                            // are kept.
                            JSONObject cacheEventObjs = JSON.parseObject(PreferManager.useEvents().get("unsend_events", "{}"));
                            JSONObject object = new JSONObject();
                            object.put("path", path);
                            object.put("data", data);
                            cacheEventObjs.put(id, object);
                            String jsonString = JSONObject.toJSONString(cacheEventObjs);
                            PreferManager.useEvents().set("unsend_events", jsonString);
                        }
                    }
                    return Tasker.success("");
                })
                .map(s -> {
                    // count above 1 means an earlier attempt failed and wrote a cache entry; a
                    // first-try success wrote none, so nothing is removed.
                    if (count[0] > 1) { // 循环后，请求成功
                        String id = "";
                        if (PATH_ACTIVE.equals(path)) {
                            id = mInternalNetEvent.getDefaultRegionId();
                        } else {
                            String roleId = info.getString(ROLEID_KEY);
                            id = (key == null ? "" : key) + (roleId == null ? "" : roleId);

                            // Absent or true isRepeat takes cacheId: when absent it equals key
                            // plus role_id anyway, and when true it is the timestamped id that
                            // only cacheId remembers.
                            boolean useCacheId = !info.containsKey(REPEAT_KEY) || info.getBoolean(REPEAT_KEY);
                            if (useCacheId) {
                                id = cacheId[0];
                            }
                        }

                        JSONObject cacheEventObjs = JSON.parseObject(PreferManager.useEvents().get("unsend_events", "{}"));
                        cacheEventObjs.remove(id);
                        PreferManager.useEvents().set("unsend_events", JSONObject.toJSONString(cacheEventObjs));
                    }
                    return s;
                })
                .<String>runOnMainThread(UIHandler.INSTANCE.main());
    }

    // Removing an id that is not present leaves the entries unchanged, though the store is still
    // rewritten.
    private void removeCacheKey(String key) {
        JSONObject cacheEventObjs = JSON.parseObject(PreferManager.useEvents().get("unsend_events", "{}"));
        cacheEventObjs.remove(key);
        PreferManager.useEvents().set("unsend_events", JSONObject.toJSONString(cacheEventObjs));
    }

    // Runs after a successful send with a dedup key, cache id or region id as mapKey, and in every
    // case ends by removing mapKey from unsend_events.
    private void saveSuccessConfig(String path, JSONObject object, String mapKey) {
        //保存本地
        if (PATH_CUSTOM.equals(path) ||
                PATH_EXTENTION.equals(path)) {
            boolean isOnceOnly = true;
            if (object.containsKey(REPEAT_KEY)) {
                isOnceOnly = !object.getBoolean(REPEAT_KEY);
            }

            // The 1 mark makes doMonitor drop later non-repeat sends with this key and stops
            // pending retries of it.
            if (isOnceOnly) {
                PreferManager.useEvents().set(mapKey, 1);
            }
        }

        // Here mapKey is the region id: the region is flagged active, which sendActiveEvent and
        // retries check, and DateUtil.timestamp(true) is stored under timeStamp plus the id.
        if (PATH_ACTIVE.equals(path)) {
            PreferManager.useEvents().set(getActiveEventKey(mapKey), true);
            long timestamp = DateUtil.timestamp(true);
            PreferManager.useEvents().set("timeStamp" + mapKey, timestamp);
        }

        removeCacheKey(mapKey);
    }

    // Region id r1, for example, gives isactivityr1.
    private String getActiveEventKey(String regionId) {
        return "isactivity" + regionId;
    }

    private boolean isRegionActive(String regionId) {
        return PreferManager.useEvents().get(getActiveEventKey(regionId), false);
    }
}
