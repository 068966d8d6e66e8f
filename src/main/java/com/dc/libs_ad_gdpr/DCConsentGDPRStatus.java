package com.dc.libs_ad_gdpr;

/**
 * 用户 GDPR 授权状态
 */
public enum  DCConsentGDPRStatus {

    /**
     * Also the starting value before any result arrives.
     */
    DCGDPR_NON_PERSONAL,//协议返回拒绝或未知
    DCGDPR_PERSONAL,//协议返回接受
    DCGDPR_NO_AD,//协议返回付费去广告
    DCGDPR_NON_IN_EEA,//协议判断用户不在EEA区，不需要显示GDPR协议窗口
    /**
     * Used for timeouts, bad arguments, a replaced request and form errors.
     */
    DCGDPR_INVAILD,//协议出现异常
}
