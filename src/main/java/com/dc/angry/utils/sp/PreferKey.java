/*
 * Groups the string keys used for stored preferences by feature area. Each nested interface holds
 * the constants for one area: user login data, device identity and engine language, gateway and
 * region data, pending monitor events and activity flags, network log context, and pay price data.
 */
package com.dc.angry.utils.sp;

/**
 * 依照模块功能分开
 */
public class PreferKey {

    public interface People{

        String LASTED_LOGIN_USER_INFO = "login_user_info";
        String LOGIN_TYPE = "login_type";
        String TOKEN = "local_token";
    }

    public interface Device {

        String DEVICE_ID = "DCDeviceId";
        String DEVICE_ID_TYPE = "DCDeviceIdType";
        String DEVICE_ENGINE_LANG = "engineLanguage";

    }


    public interface Network{

        String GETWAY_UUID = "getWayUUID";

        String REGION_NAME = "dcRegionName";
        String CACHE_GATEWAY_INFO = "cacheGatewayInfo";

    }

    public interface Monitor {
        String UNSEND_EVENTS = "unsend_events";
        String UNSENT_EVENTS_FLAG = "unsent_events_flag";
        String DEVICE_PUSH_TOKEN = "devicePushToken";

        String IS_ACTIVITY = "isactivity";
        String IS_ACTIVITY_TIMESTAMP = "timeStamp";

    }

    public interface Log {
        String NETWORK_CONTEXT_DATA = "network_context_data";
    }

    public interface Pay {
       String PRICE_DIRTY_DATUM = "price_dirty_datum";
    }
}
