/*
 * Opens the ELvaChatServiceSdk FAQ screen for a player. showFAQ fills a missing uid from the
 * injected user service, then packetInfo builds the tag metadata and sets the SDK name and
 * language before showElva runs. The generated provider injects mUserService and mDeviceService,
 * which must be set before showFAQ is called.
 */
package com.dc.angry.apihelper.faq;

import android.text.TextUtils;

import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IFAQService;
import com.dc.angry.api.service.external.IStaffService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.utils.common.ConvertUtils;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ServiceProvider(IFAQService.class)
public class AiHelperFAQService implements IFAQService {

    @Override
    public void showFAQ(FAQInfo info) {
        // Changes the caller's info in place; a null or empty uid becomes the current user id.
        completeUidInfo(info);
        // packetInfo runs as an argument, so the name and language are set before showElva is
        // invoked.
        ELvaChatServiceSdk.showElva(info.roleName, info.uid, info.serverId,
                info.staffFlag, packetInfo(info));
    }

    IUserService mUserService;

    private void completeUidInfo(IStaffService.StaffInfo info){
        if (TextUtils.isEmpty(info.uid)){
            info.uid = mUserService.getUserId();
        }
    }

    IDeviceService mDeviceService;

    /**
     * @return 返回自定义信息字段
     */
    private HashMap<String, Object> packetInfo(IStaffService.StaffInfo staffInfo) {
        // For roleId "r7" and vip 2 this yields {"elva-custom-metadata": {"elva-tags": ["r7",
        // "viplv:2"]}}.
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
            // A null or empty language falls back to the device language.
            ELvaChatServiceSdk.setSDKLanguage(ConvertUtils._l2l(staffInfo.language));
        }else {
            ELvaChatServiceSdk.setSDKLanguage(ConvertUtils._l2l(mDeviceService.getDeviceLanguage()));
        }

        return metaData;
    }
}
