/*
 * Opens a support window, filled from a StaffInfo holder whose string fields all default to empty
 * rather than null.
 */
package com.dc.angry.api.service.external;

public interface IStaffService {
    class StaffInfo {
        public String uid = ""; //用户id
        public String roleName = "";//游戏角色名
        public String roleId = "";//游戏角色id
        public String serverId = "";//游戏区服id
        public String vip = "";//游戏角色vip等级
        public String recharge = "";//累计充值（币种为美元）
        public String language = "";//默认语言
        public String title = "";//title
        public String showId = "";//用户所属渠道id
    }

    //打开管家
    void showStaffWindow(StaffInfo info);


}
