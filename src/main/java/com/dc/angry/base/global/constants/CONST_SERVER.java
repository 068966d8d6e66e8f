/*
 * Gathers string constants for gateway routing: service path names, request path fragments,
 * gateway header names and numeric-string login type codes, all kept as nested interfaces of
 * compile-time constants.
 */
package com.dc.angry.base.global.constants;

public interface CONST_SERVER {

    /**
     * S_PATH_ entries are bare service names while H_PATH_ entries are request paths; values are
     * stored exactly as written, so H_PATH_QUERY_ORDER and the LOGINV4 paths keep a leading slash
     * and the rest do not.
     */
    interface gwPath {

        String S_PATH_UCENTER = "usercenter";
        String S_PATH_3PART_CENTER = "thirdpartcenter";
        String S_PATH_THIRD_PART_TOKEN = "thirdpartcenterToken";
        String S_PATH_TRANSLATION = "translation";
        String S_PATH_OLD_PCENTER = "transcenter";
        String S_PATH_APP_ROUTE = "approute";
        String S_PATH_DEVICE_PUSH = "devicepush";

        String S_PATH_ADTRACE = "adtrace.v2";
        String S_PATH_ERR_AGENT = "sdkerr";
        String S_PATH_UCENTER_V4 = "usercenter-v4";

        String H_PATH_GET_ROUTE = "GetRegionRoute";
        String H_PATH_PROXYTRANS = "translation/ProxyTrans";
        String H_PATH_QUERY_ORDER = "/order/QueryOrder";
        String H_PATH_CREATE_ORDER = "order/CreateOrder";
        String H_PATH_UPDATE_ORDER = "sync/UpdateSp";

        String H_PATH_OLD_PCENTER_ORDER = "sync";
        String H_PATH_SYNC_GOOGLE = "sync/SyncGoogle";
        String H_PATH_SYNC_TEST = "sync/SyncTest";
        String H_PATH_SYNC_HUAWEI = "sync/HuaWei";
        String H_PATH_SYNC_FLEXION = "sync/Flexion";
        String H_PATH_SYNC_BAZAAR = "sync/Bazaar";

        /**
         * The LOGINV4 paths all sit under /usercenter/client/.
         */
        String H_PATH_LOGINV4_SOCIAL = "/usercenter/client/SocialLogin";
        String H_PATH_LOGINV4_BIND = "/usercenter/client/SocialBind";
        String H_PATH_LOGINV4_GET_BIND_LIST = "/usercenter/client/SocialListThirdAccount";
        String H_PATH_LOGINV4_CHANNEL = "/usercenter/client/ThirdLogin";
        String H_PATH_LOGINV4_DEVICE = "/usercenter/client/LoginDevice";
        String H_PATH_LOGINV4_QUICK_LOGIN = "/usercenter/client/FastLogin";


        String H_PATH_GET_RETAIL = "GetClientRetailInfo";

    }

    /**
     * Header names; every one except HTTP_PATH starts with the Gw- prefix.
     */
    interface gwHeader {
        String TOKEN = "Gw-Token";
        String PLUGIN = "Gw-Plugin";
        String CODE = "Gw-Code";
        String INFO="Gw-Info";
        String NONCE = "Gw-Nonce";
        String SIGN = "Gw-Sign";
        String GW_DATA_HANDLE_TYPE = "Gw-Datahandle-Type";
        String GW_HEARTBEAT = "Gw-Heartbeat";
        String GW_COMPRESS_TYPE = "Gw-Compress-Type";
        String GW_APP_KEY = "Gw-App-Key";
        String GW_REGION_ID = "Gw-Logical-Region-Id";
        String GW_ANGRY_VERSION = "Gw-Angry-Version";
        String HTTP_PATH = "Http-Path";
        String GW_KEY = "Gw-Key";
        String GW_ONE_WAY = "Gw-Oneway";
        String C_PUB = "Gw-Cpub";
        String S_PUB = "Gw-Spub";
        String GW_RETAIL_ID = "Gw-Retail-Id";

    }

    /**
     * Login type codes are decimal strings from 100 to 121 with no gaps or repeats, though
     * gamecenter (104) is listed ahead of twitter (102) and vkontakte (103).
     */
    interface loginType {
        String dianchu = "100";
        String facebook = "101";
        String gamecenter = "104";
        String twitter = "102";
        String vkontakte = "103";
        String google = "105";
        String huawei_oversea = "106";
        String lenovo = "107";
        String downjoy = "108";
        String oppo = "109";
        String xiaomi = "110";
        String samsung = "111";
        String baidu = "112";
        String vivo = "113";
        String meitu = "114";
        String meizu = "115";
        String tencent = "116";
        String kuaikan = "117";
        String xiaomi_oversea = "118";
        /**
         * The leading underscore is needed because a Java identifier cannot start with a digit.
         */
        String _360 = "119";
        String uc = "120";
        String ap = "121";


    }

}
