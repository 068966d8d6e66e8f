/*
 * Holds the program's shared constants as nested static classes used as namespaces: category
 * labels, response field names, numeric status codes, package prefixes, handler class names, log
 * and exception keys, and payment order-id prefixes. Nothing here has state or behaviour. Every
 * field is a static final String or int set from a literal, which makes it a compile-time constant
 * that javac copies into each class that reads it. A changed value therefore reaches only the
 * callers that are recompiled. Access always goes through the nested class, e.g.
 * GlobalDefined.code.BS_PAY_UNKNOWN.
 */
package com.dc.angry.base.global;

/**
 * The class is final, so it cannot be subclassed. Its nested class names start lower-case and are
 * reached as GlobalDefined.<nested>.<CONSTANT>.
 */
public final class GlobalDefined {

    public static final String EMPTY = "";
    /**
     * SEP is the three-character sequence <#>. None of its characters is a regex metacharacter, so
     * String.split(SEP) splits on the literal sequence, and any text that itself contains <#>
     * would be split there too.
     */
    public static final String SEP = "<#>";

    /** 引擎接口所属功能分类 */
    public static final class engineApiConstant {
        public static final String AD_FUNCTION = "广告功能";
        public static final String AUTHENTICATE_FUNCTION = "实名认证功能";
        public static final String CAPTCHA_FUNCTION = "验证码功能";
        public static final String DEVICE_FUNCTION = "设备相关功能";
        public static final String EVENT_FUNCTION = "事件功能";
        public static final String FAQ_FUNCTION = "FAQ功能";
        public static final String GDPR_FUNCTION = "协议功能";
        public static final String LOGIN_FUNCTION = "登录功能";
        public static final String LOG_FUNCTION = "日志相关";
        public static final String MONITOR_FUNCTION = "埋点功能";
        public static final String NET_FUNCTION = "网络功能";
        public static final String OBB_FUNCTION = "OBB功能";
        /**
         * OTHER is the only name here without the _FUNCTION suffix; its label means other.
         */
        public static final String OTHER = "其他";
        public static final String PACKAGE_FUNCTION = "包信息功能";
        public static final String PAY_FUNCTION = "支付功能";
        public static final String PUSH_FUNCTION = "推送功能";
        public static final String SHARE_FUNCTION = "分享功能";
    }

    /**
     * Two key sets for the core fields of a server response: the OLD_ names hold capitalised keys
     * and the NEW_ names hold lower-case ones. String keys match case-sensitively, so "Code" and
     * "code" are different keys, and a parser must use the set that matches the layout it reads.
     */
    public static final class service {

        /**
         * 服务器返回数据中的【核心字段】
         */
        public static final String OLD_STAT = "Stat";
        public static final String OLD_DATA = "Data";
        public static final String OLD_CODE = "Code";
        public static final String OLD_INFO = "Info";
        /**
         * Only the lower-case set defines an extra key, since NEW_EXTRA has no OLD_ counterpart.
         * NEW_ORDER_ID below is snake_case, unlike both sets.
         */
        public static final String NEW_CODE = "code";
        public static final String NEW_DATA = "data";
        public static final String NEW_EXTRA = "extra";
        public static final String NEW_INFO = "info";
        /** 服务器的订单号 */
        public static final String NEW_ORDER_ID = "order_id";
        /** DC Gateway 服务数据中【非核心字段】 */
        public static final String UID = "Uid";
        /**
         * These non-core keys follow the capitalised style of the OLD_ set, not the lower-case
         * NEW_ style.
         */
        public static final String UID_TYPE = "UidType";
        public static final String SESSION_TOKEN = "SessionToken";
        public static final String REFRESH_TOKEN = "RefreshToken";
        public static final String SOCIAL_TOKEN = "SocialToken";
        public static final String THIRD_UID = "ThirdUid";
        /** 数据埋点所需要字段 */
        public static final String DC_DEVICE_ID = "DCDeviceId";
        /**
         * DC_DEVICE_ID and DEVICE_ID are distinct keys ("DCDeviceId" and "DeviceId"), so both can
         * sit in one record without overwriting each other.
         */
        public static final String DEVICE_ID = "DeviceId";
        public static final String ACTION_ID = "ActionId";

    }

    /**
     * Codes fall into families by number. Six-digit SG_ codes start with 20 or 21. Six-digit BS_
     * codes use a module prefix: 101 login, 102 account, 103 ad, 104 gateway, 107 pay, 108 share,
     * 199 common. PLUGIN_ codes are three-digit values from 901 to 999. Each BS_ module reserves
     * suffix 999 for its UNKNOWN code, e.g. BS_PAY_UNKNOWN = 107999 beside 107001 to 107017. Every
     * int value in the class is distinct, so any subset can be case labels in one switch. A new
     * code keeps that only with an unused value in its family.
     */
    public static final class code {

        /**
         * ERR_NOTICE_CODE is the only String in this nested class, and its value equals its own
         * name. Being a string, it cannot be mistaken for any of the numeric codes.
         */
        public static final String ERR_NOTICE_CODE = "ERR_NOTICE_CODE";

        /* 底层状态码 */

        // 根据 HTTP 状态码，进行重试
        public static final int SG_COMMON_RETRY = 210002;

        // 根据 HTTP 状态码，提示用户
        public static final int SG_COMMON_TIP = 210001;

        // 根据 HTTP 状态码，提示用户登录
        public static final int SG_COMMON_LOGIN = 210003;

        // 底层状态码，不需要对用户做任何处理
        public static final int SG_COMMON_NOTHING = 210004;

        /* DC Gateway 状态码 */
        // 登录 token 为空
        public static final int SG_LOGIN_TOKEN_NIL = 201001;

        // 网关未连接
        public static final int SG_GATEWAY_DISCONNECT = 204001;

        // 请求服务器失败
        public static final int SG_GATEWAY_REQUEST_ERROR = 204101;

        // IP 被封禁
        public static final int SG_GATEWAY_IP_BANNED = 204102;

        // 拿底层 code
        public static final int SG_GATEWAY_CODE_ERROR = 204103;

        // 网关 token 出错
        public static final int SG_GATEWAY_TOKEN_ERROR = 204104;

        // 网关请求参数错误
        public static final int SG_GATEWAY_PARAM_ERROR = 204105;

        // 网关未知错误
        public static final int SG_GATEWAY_UNKNOWN = 204106;

        /* 账号模块相关 */
        // 参数错误
        public static final int BS_ACCOUNT_PARAM_ERROR = 102001;

        // 账号中心错误，此错误需要获取其错误码
        public static final int BS_ACCOUNT_UCENTER_ERROR = 102002;

        // IP 被封禁
        public static final int BS_ACCOUNT_GATEWAY_IP_BANNED = 102003;

        // 账号网关错误
        public static final int BS_ACCOUNT_GATEWAY_ERROR = 102004;

        // 账号网关未连接
        public static final int BS_ACCOUNT_GATEWAY_DISCONNECT = 102005;

        // 用户未登录
        public static final int BS_ACCOUNT_NOT_LOGIN = 102006;

        // 平台未找到
        public static final int BS_ACCOUNT_PLATFORM_NOT_FOUND = 102007;

        // 第三方执行错误
        public static final int BS_ACCOUNT_THIRD_ERROR = 102008;

        // 第三方取消操作
        public static final int BS_ACCOUNT_THIRD_CANCEL = 102009;

        // token 失效
        public static final int BS_ACCOUNT_TOKEN_INVALID = 102010;

        // 缺少 token
        public static final int BS_ACCOUNT_TOKEN_NIL = 102011;

        // token 错误
        public static final int BS_ACCOUNT_TOKEN_ERROR = 102012;

        // 账号未知错误
        public static final int BS_ACCOUNT_UNKNOWN = 102999;

        /* 登录模块相关 */
        // 第三方错误
        public static final int BS_LOGIN_THIRD_ERROR = 101001;
        // 第三方取消操作
        public static final int BS_LOGIN_THIRD_CANCEL = 101002;
        // 账号中心错误，此错误需要获取其错误码
        public static final int BS_LOGIN_UCENTER_ERROR = 101003;
        // IP 被封禁
        public static final int BS_LOGIN_GATEWAY_IP_BANNED = 101004;

        // 登录网关错误
        public static final int BS_LOGIN_GATEWAY_ERROR = 101005;
        // 登录网关未连接
        public static final int BS_LOGIN_GATEWAY_DISCONNECT = 101006;
        //第三方零售商用户取消
        public static final int BS_LOGIN_THIRD_RETAIL_CANCEL = 101007;
        // 登录未知错误
        public static final int BS_LOGIN_UNKNOWN = 101999;

        /* 广告模块相关 */
        public static final int BS_AD_NOT_READY = 103001;

        /**
         * The three ad codes without their own comment continue the 103 prefix in sequence, 103002
         * to 103004. A new ad code needs a free 103 value below 103999, which BS_AD_UNKNOWN holds.
         */
        public static final int BS_AD_NOT_REWARD = 103002;

        public static final int BS_AD_PLAYBACK_FAILED = 103003;

        public static final int BS_AD_PARAM_ERROR = 103004;

        // 广告未知错误
        public static final int BS_AD_UNKNOWN = 103999;

        /* 网络网关相关 */
        // 无网络连接
        public static final int BS_GATEWAY_DISCONNECT = 104002;
        // IP 被封禁
        public static final int BS_GATEWAY_IP_BANNED = 104003;
        // 未获取到路由信息
        public static final int BS_GATEWAY_ROUTE_ERROR = 104004;

        // 网络请求参数错误
        public static final int BS_GATEWAY_PARAM_ERROR = 104001;

        // 网络网关未知错误
        public static final int BS_GATEWAY_UNKNOWN = 104999;

        /* 支付模块相关 */
        // 用户未登录
        public static final int BS_PAY_NOT_LOGIN = 107001;
        // 支付参数
        public static final int BS_PAY_PARAM_ERROR = 107002;
        // 第三方连接失败
        public static final int BS_PAY_CONNECT_THIRD_FAILED = 107003;
        // 查询未消耗订单失败
        public static final int BS_PAY_QUERY_UNCONSUMED_ERROR = 107004;
        // 检查到有未消耗订单，需要用户进行选择
        public static final int BS_PAY_UNCONSUMED_ITEM = 107005;
        // 创建订单：账号中心错误
        public static final int BS_PAY_CREATE_PCENTER_ERROR = 107006;
        // 创建订单：网关 IP 被封禁
        public static final int BS_PAY_CREATE_GATEWAY_IP_BANNED = 107007;
        // 创建订单：网关错误
        public static final int BS_PAY_CREATE_GATEWAY_ERROR = 107008;
        // 创建订单：网关未连接
        public static final int BS_PAY_CREATE_GATEWAY_DISCONNECT = 107009;
        // 创建订单：享游 token 错误
        public static final int BS_PAY_CREATE_TOKEN_ERROR = 107010;
        // 第三方支付错误
        public static final int BS_PAY_PURCHASE_ERROR = 107011;
        // 校验订单：账号中心错误
        public static final int BS_PAY_CHECK_PCENTER_ERROR = 107012;
        // 校验订单：网关 IP 被封禁
        public static final int BS_PAY_CHECK_GATEWAY_IP_BANNED = 107013;
        // 校验订单：网关错误
        public static final int BS_PAY_CHECK_GATEWAY_ERROR = 107014;
        // 校验订单：网关未连接
        public static final int BS_PAY_CHECK_GATEWAY_DISCONNECT = 107015;
        // 校验订单：享游 token 错误
        public static final int BS_PAY_CHECK_TOKEN_ERROR = 107016;
        // 支付取消
        public static final int BS_PAY_PURCHASE_CANCELED = 107017;
        // 支付未知错误
        public static final int BS_PAY_UNKNOWN = 107999;

        /* 分享模块相关 */
        // 参数错误
        public static final int BS_SHARE_PARAM_ERROR = 108001;

        // 第三方执行错误
        public static final int BS_SHARE_THIRD_ERROR = 108002;

        // 第三方取消操作
        public static final int BS_SHARE_THIRD_CANCEL = 108003;

        // 分享未知错误
        public static final int BS_SHARE_UNKNOWN = 108999;

        /* 公共模块相关 */
        public static final int BS_COMMON_UNKNOWN = 199999;

        /**
         * Declared after BS_COMMON_UNKNOWN but numbered 199001, the first suffix in the common
         * prefix. Declaration order in this class does not follow numeric order, so look codes up
         * by value, not by position. Further examples: SG_COMMON_RETRY = 210002 precedes
         * SG_COMMON_TIP = 210001, and PLUGIN_CODE_ENCRYPT_ERROR = 903 follows 904.
         */
        public static final int BS_COMMON_METHOD_SYNC_ERROR = 199001;
        // 插件状态码
        /* 打包相关状态码 */
        // 压缩错误
        public static final int PLUGIN_CODE_COMPRESS_ERROR = 901;
        // 解压错误
        public static final int PLUGIN_CODE_DECOMPRESS_ERROR = 902;
        // 解密错误
        public static final int PLUGIN_CODE_DECRYPT_ERROR = 904;
        // 加密错误
        public static final int PLUGIN_CODE_ENCRYPT_ERROR = 903;
        /* TCP 相关状态码 */
        // TCP 请求超时
        public static final int PLUGIN_TCP_REQ_TIMEOUT = 905;
        // TCP 请求被取消
        public static final int PLUGIN_TCP_REQ_CANCEL = 906;
        // TCP 连接超时
        public static final int PLUGIN_TCP_CONNECT_TIMEOUT = 907;
        // TCP 正在连接中
        public static final int PLUGIN_TCP_CONNECTING = 908;
        // 路由数据为空
        public static final int PLUGIN_ROUTE_DATA_EMPTY = 909;
        // 路由中找不到指定区域
        public static final int PLUGIN_ROUTE_REGION_NOT_FOUND = 910;
        /* 寻址相关状态码 */
        // TCP 未选中最优 IP 前清空链表
        public static final int PLUGIN_TCP_CLEAR_ALL = 911;
        /**
         * Values 912 to 916 continue straight after PLUGIN_TCP_CLEAR_ALL = 911, so the plugin
         * codes run 901 to 916 with no gap before the account-plugin 92x values.
         */
        public static final int PLUGIN_TCP_REQ_CONNECT_TIMEOUT = 912;
        public static final int PLUGIN_TCP_REQ_NOT_PREPARED = 913;
        public static final int PLUGIN_TCP_CONNECT_UNKNOWN_HOST = 914;
        public static final int PLUGIN_TCP_DNS_TIMEOUT = 915;
        /**
         * This name starts with ROUTE like 909 and 910, but its value 916 sits in the TCP run. Its
         * value, not its name, decides where it falls.
         */
        public static final int PLUGIN_ROUTE_REGION_FOUNDED_BUT_SEEK_TIMEOUT = 916;
        /* 账号插件 */
        // 无可用 Google 账号，需要创建 Google 账号
        public static final int PLUGIN_GOOGLE_ACCOUNT_NIL = 921;
        // 快看账号已移除
        public static final int PLUGIN_KUAIKAN_ACCOUNT_REMOVED = 922;
        // 华为登录错误，主动构建错误返回
        public static final int PLUGIN_HUAWEI_LOGIN_INTENT_NULL = 923;
        // 登录结果正在等待，请稍候
        public static final int PLUGIN_SOCIAL_LOGIN_AWAIT_NOT_EXHAUSTED = 924;
        /* 支付插件 */
        // 无效订单，本地找不到对应商品
        public static final int PLUGIN_PRODUCT_ID_NOT_FOUND = 931;
        // 支付错误
        public static final int PLUGIN_PURCHASE_ERROR = 932;
        // 不支持华为扣费
        public static final int PLUGIN_HUAWEI_PAY_NOT_SUPPORT = 933;
        // pending 状态订单没有处理完
        public static final int PLUGIN_HUAWEI_PAY_PURCHASE_AWAIT_NOT_EXHAUST = 934;
        // HUAWEI 支付中没有 InAppPurchaseData
        public static final int PLUGIN_HUAWEI_PAY_DATA_NULL = 935;
        // 支付结果正在等待，请稍候
        public static final int PLUGIN_SOCIAL_PAY_AWAIT_NOT_EXHAUST = 936;
        // 支付取消
        public static final int PLUGIN_DIANCHU_PAY_CANCELED = 940;
        // 支付没有安装微信支付客户端
        public static final int PLUGIN_WECHAT_PAY_CLIENT_NOT_INSTALLED = 939;
        /**
         * Values 951 to 953 open a 95x block after the payment-plugin codes. That earlier run is
         * not contiguous: 937 and 938 are unused, and 940 is declared before 939.
         */
        public static final int PLUGIN_PAY_SYNC_METHOD_ERROR = 951;
        public static final int PLUGIN_MIGRATE_DATA_IO_ERROR = 952;
        public static final int PLUGIN_MIGRATE_DATA_DECRYPT_ERROR = 953;
        /* 分享插件 */
        public static final int PLUGIN_SOCIAL_SHARE_AWAIT_NOT_EXHAUSTED = 961;
        // SDK 没有初始化完成
        public static final int PLUGIN_SDK_NOT_INIT = 999;

    }

    /**
     * Lower-case identifier strings under a package-name-prefix heading; for most, the value is
     * the constant name lower-cased, e.g. HUAWEI_HOME = "huawei_home". DC and DC_TEST share the
     * prefix "dianchu", so startsWith(DC) also matches "dianchu_test". A check must test DC_TEST
     * first to tell the two apart.
     */
    public static final class extra {
        /* 包名前缀 */
        // 测试环境
        public static final String DC_TEST = "dianchu_test";
        //正式环境
        public static final String DC = "dianchu";
        // 账号功能
        public static final String ACCOUNT = "radical";
        // 腾讯功能
        public static final String TENCENT = "tencent";
        // 微信功能
        public static final String WEIXIN = "weixin";
        public static final String QQ = "qq";
        /**
         * Java identifiers cannot begin with a digit, so the digit value "360" is held under a
         * name with a letter prefix.
         */
        public static final String QH360 = "360";
        public static final String UC = "uc";
        public static final String HUAWEI = "huawei";
        public static final String VIVO = "vivo";
        public static final String OPPO = "oppo";
        public static final String XIAOMI = "xiaomi";
        public static final String MEIZU = "meizu";
        // 支付功能
        public static final String GOOGLE = "google";
        public static final String ALIPAY = "alipay";
        public static final String SAMSUNG = "samsung";
        public static final String LENOVO = "lenovo";
        public static final String XIAOMI_OVERSEA = "xiaomi_oversea";
        // 账号自研功能
        public static final String DEVICE = "device";
        // PANGOLIN
        public static final String PANGOLIN = "pnagolin";
        public static final String MEITU = "meitu";
        public static final String HUAWEI_HOME = "huawei_home";
        /**
         * Here the value is longer than the constant name, so a key built by lower-casing the name
         * would not match. Compare with the field itself.
         */
        public static final String VK = "vkontakte";
        public static final String BAZAAR = "bazaar";
        public static final String FACEBOOK = "facebook";
        // FireBase
        public static final String FIREBASE = "firebase";
        // FLEXION
        public static final String FLEXION = "flexion";
        /* Adjust */
        public static final String ADJUST = "adjust";
        // APPSFLYER
        public static final String APPSFLYER = "appsflyer";
        //KUAIKAN
        public static final String KUAIKAN = "kuaikan";
        /* AIHelper */
        public static final String AIHELPER = "aihelper";
        public static final String BUGLY = "bugly";
        public static final String TOPON = "topon";
    }

    public static final class aop {

        /**
         * Fully qualified class names stored as strings, which the compiler does not check.
         * Renaming or moving one of these classes leaves its string stale with no compile error.
         * The first five name classes in com.dc.angry.inner.aop.handler, the last two in
         * com.dc.angry.log.view.aop.
         */
        public static final String LOG_VIEW = "com.dc.angry.inner.aop.handler.LogViewHandler";
        public static final String LOG_AFTER = "com.dc.angry.inner.aop.handler.LogAfterHandler";
        public static final String LOG_ASYNC = "com.dc.angry.inner.aop.handler.LogAsyncHandler";
        public static final String TIMING = "com.dc.angry.inner.aop.handler.TimingHandler";
        public static final String SYNC_METHOD = "com.dc.angry.inner.aop.handler.SyncMethodHandler";
        public static final String DEBUG_NET = "com.dc.angry.log.view.aop.DebugNetController";
        public static final String DEBUG_USER = "com.dc.angry.log.view.aop.DebugUserController";

    }

    /**
     * The status values V_CODE_WAIT to V_CODE_EXCEPTION are the strings "0" to "4", not ints. They
     * must be compared with equals: an int or Integer 2 never equals V_CODE_SUCCESS.
     */
    public static final class log {

        /**
         * The TYPE_ values are snake_case strings starting with type_, while the V_ keys below are
         * camelCase. No type value has the same text as a key.
         */
        public static final String TYPE_NETWORK_BROKEN = "type_network_broken";
        public static final String TYPE_NETWORK_CONTEXT = "type_network_context";
        public static final String TYPE_CRASH = "type_crash";
        public static final String TYPE_CODE = "type_code";
        public static final String TYPE_INTERACTION = "type_interaction";
        // 所有相关 Log 数据 Key
        public static final String V_TYPE_NAME = "typeName";
        /**
         * V_DATA holds "returnData", not "data", so it cannot collide with service.NEW_DATA in a
         * map that holds both.
         */
        public static final String V_DATA = "returnData";
        public static final String V_STATUS = "status";
        public static final String V_ERROR_INFO = "errorInfo";


        /* 状态枚举 */
        // 等待
        public static final String V_CODE_WAIT = "0";
        // 已发送任务
        public static final String V_CODE_TASK = "1";
        // 任务成功
        public static final String V_CODE_SUCCESS = "2";
        // 任务失败
        public static final String V_CODE_FAILED = "3";
        // 任务异常
        public static final String V_CODE_EXCEPTION = "4";

    }

    /**
     * EXP_CODE and EXP_EXTRA have the same text as service.NEW_CODE and NEW_EXTRA ("code" and
     * "extra"). If both sets write into one map, the entries overwrite each other.
     */
    public static final class exception {
        public static final String EXP_STACK = "stack";
        public static final String EXP_CODE = "code";
        public static final String EXP_EXTRA = "extra";
        public static final String EXP_MESSAGE = "msg";

        /**
         * EXP_SDK_CODE, EXP_PLUGIN_CODE and EXP_CODE are three distinct keys, so one map can hold
         * all three codes at once without one replacing another.
         */
        public static final String EXP_SDK_CODE = "sdkCode";
        public static final String EXP_PLUGIN_CODE = "pluginCode";
        public static final String EXP_PLUGIN_MESSAGE = "pluginMessage";
        public static final String EXP_PLUGIN_PAYLOAD = "pluginPayload";

    }

    /**
     * Order-id prefixes are strings of one to three digits, and every flag value is distinct.
     * Prefix tests clash across lengths: an id starting "110" also starts with ORDER_FLAG_ALIPAY
     * "1", and one starting "250" also starts with ORDER_FLAG_WECHAT "2". The three-digit flags
     * therefore have to be tested before the one-digit ones. No three-digit flag is a prefix of
     * another.
     */
    public static final class pay {
        /* 订单 ID 前缀（支付成功获取原生返回会用到） */
        // Google 支付渠道订单标识
        public static final String ORDER_FLAG_GOOGLE = "110";
        // Huawei 支付渠道订单标识
        public static final String ORDER_FLAG_HUAWEI = "120";
        // Alipay 支付渠道订单标识
        public static final String ORDER_FLAG_ALIPAY = "1";
        // Wehcat 支付渠道订单标识
        public static final String ORDER_FLAG_WECHAT = "2";
        // 银联卡
        public static final String ORDER_FLAG_UNION = "3";
        //Mpay
        public static final String ORDER_FLAG_MOBILEMARKET = "330";
        // 测试支付渠道订单标识
        public static final String ORDER_FLAG_TEST = "5";
        // 优惠卡订单
        public static final String ORDER_FLAG_RHB = "6";
        // MyCard 支付渠道订单标识
        public static final String ORDER_FLAG_MYCARD_OLD = "4";
        public static final String ORDER_FLAG_MYCARD_NEW = "7";
        // PAYPAL
        public static final String ORDER_FLAG_PAYPAL = "8";
        // CODA
        public static final String ORDER_FLAG_CODASHOP = "9";
        // Lenovo 支付渠道订单标识
        public static final String ORDER_FLAG_LENOVO = "130";
        // JIFENG 支付渠道订单标识
        public static final String ORDER_FLAG_JIFENG = "140";
        // DANGLE
        public static final String ORDER_FLAG_DANGLE = "150";
        // OPPO 支付渠道订单标识
        public static final String ORDER_FLAG_OPPO = "160";
        // XIAOMI 支付渠道订单标识
        public static final String ORDER_FLAG_XIAOMI = "170";
        // BAZAAR
        public static final String ORDER_FLAG_BAZAAR = "180";
        // FLEXION
        public static final String ORDER_FLAG_FLEXION = "190";
        // SAMSUNG 支付渠道订单标识
        public static final String ORDER_FLAG_SAMSUNG = "200";
        // BAIDU
        public static final String ORDER_FLAG_BAIDU = "210";
        // IQIYI 支付渠道订单标识
        public static final String ORDER_FLAG_IQIYI = "220";
        // GIONEE
        public static final String ORDER_FLAG_GIONEE = "230";
        // ONESTORE 支付渠道订单标识
        public static final String ORDER_FLAG_ONESTORE = "240";
        // VIVO 支付渠道标识
        public static final String ORDER_FLAG_VIVO = "250";
        /**
         * The three-digit flags cover every multiple of 10 from 110 to 380 exactly once, though
         * not in declaration order: 320 is declared last. A new three-digit flag needs a value
         * outside that run.
         */
        public static final String ORDER_FLAG_MEITU = "260";
        public static final String ORDER_FLAG_MEIZU = "270";
        public static final String ORDER_FLAG_BILIBILI = "280";
        //来自渠道sdk本身的渠道标识
        public static final String ORDER_FLAG_TECENT = "290";
        /**
         * 300 and 310 follow 290 under the same heading and continue the step of 10.
         */
        public static final String ORDER_FLAG_XY = "300";
        public static final String ORDER_FLAG_PENGYOUWAN = "310";
        // QIDIAN
        public static final String ORDER_FLAG_QIDIAN = "340";
        // XIAOMI 支付渠道订单海外标识
        public static final String ORDER_FLAG_XIAOMI_OVERSEA = "350";
        // 360 支付渠道订单标识
        public static final String ORDER_FLAG_360 = "360";
        // UC 支付渠道订单标识
        public static final String ORDER_FLAG_UC = "370";
        // WANDOUJIA 支付渠道订单标识
        public static final String ORDER_FLAG_WANDOUJIA = "380";
        // KUAIKAN 支付渠道订单标识
        public static final String ORDER_FLAG_KUAIKAN = "320";

        /* 支付原生结果 payload 字段 */
        // 原生订单号
        public static final String KEY_PAYLOAD = "developerPayload";
        // 消耗类型key，区别于创建订单时消耗类型
        public static final String KEY_CONSUME_TYPE_SIGNATURE = "signature";
        // 消耗类型key，区别于创建订单时消耗类型
        public static final String KEY_CONSUME_TYPE_RECEIPT = "receipt";
        /**
         * This key is camelCase, unlike the single-word signature and receipt keys beside it. Keys
         * match case-sensitively, so the exact spelling counts.
         */
        public static final String KEY_CONSUME_TYPE_FROM_UNCONSUMED = "fromUnconsumed";

        /* IQIYI 专属字段 */
        public static final String KEY_ERROR_CODE = "errCode";
    }
}
