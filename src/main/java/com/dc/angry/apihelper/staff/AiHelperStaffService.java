/*
 * Opens an ELvaChatServiceSdk conversation window for a player. showStaffWindow fills a missing
 * uid from the injected user service, then packetInfo builds tag metadata and sets the SDK name
 * and language before showConversation runs. mUserService and mDeviceService are injected by the
 * generated provider and must be set before the first call.
 */
package com.dc.angry.apihelper.staff;

import android.text.TextUtils;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IStaffService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.utils.common.ConvertUtils;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ServiceProvider(IStaffService.class)
public class AiHelperStaffService implements IStaffService {

    @Override
    public void showStaffWindow(StaffInfo info) {
        // Mutates the caller's info; must run before info.uid is read on the next line.
        completeUidInfo(info);
        ELvaChatServiceSdk.showConversation(info.uid, info.serverId, packetInfo(info));
    }

    IUserService mUserService;

    private void completeUidInfo(StaffInfo info){
        if (TextUtils.isEmpty(info.uid)){
            info.uid = mUserService.getUserId();
        }
    }

    IDeviceService mDeviceService;

    /**
     * @return 返回自定义信息字段
     */
    private HashMap<String, Object> packetInfo(StaffInfo staffInfo) {
        // For roleId "r7" and vip 2 this yields {"elva-custom-metadata": {"elva-tags": ["r7",
        // "viplv:2"]}}; a null roleId is kept as a null tag.
        List<String> tags = new ArrayList<>();

        tags.add(staffInfo.roleId);

        tags.add("viplv:" + staffInfo.vip);

        Map<String, List<String>> elvaTags = new HashMap<>();
        elvaTags.put("elva-tags", tags);

        HashMap<String, Object> metaData = new HashMap<>();
        metaData.put("elva-custom-metadata", elvaTags);

        ELvaChatServiceSdk.setName(staffInfo.title);

        /**
         * 优先使用传入的语言
         * 如果没有传入的语言，使用设备语言
         */
        if (!TextUtils.isEmpty(staffInfo.language)){
            // A null or empty language falls back to the device language; both go through
            // ConvertUtils._l2l.
            ELvaChatServiceSdk.setSDKLanguage(ConvertUtils._l2l(staffInfo.language));
        }else {
            ELvaChatServiceSdk.setSDKLanguage(ConvertUtils._l2l(mDeviceService.getDeviceLanguage()));
        }

        return metaData;
    }
}
