/*
 * Robolectric tests open the FAQ and the staff chat through UnityCrossAdapter with a JSON info
 * object. They check what reached ELvaChatServiceSdk's static fields: the init keys, the name, the
 * language, and the arguments of the last show.
 */
package com.dc.angry.apihelper;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.internal.IUserService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.cross.unity.UnityCrossAdapter;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AiHelperServiceTest {
    /**
     * Left without its closing brace, so each test can add fields such as uid and language before
     * closing it.
     */
    private static final String INFO =
            "{\"roleName\":\"Ann\",\"roleId\":\"r1\",\"serverId\":\"s1\",\"vip\":\"3\",\"title\":\"Help\"";
    /**
     * Both shows expect these tags: roleId and "viplv:" followed by vip, under elva-tags inside
     * elva-custom-metadata.
     */
    private static final Map<String, Object> TAGS =
            Collections.singletonMap("elva-custom-metadata", Collections.singletonMap("elva-tags", Arrays.asList("r1", "viplv:3")));

    private Activity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AngryActivity.class).setup().get();
    }

    private void show(String service, String method, String info) {
        // Reference 0 is the root, and the extra is an empty string. The answer's first entry
        // holds the service reference.
        String[] found = UnityCrossAdapter.invoke(0, "findService", new String[]{JSON.toJSONString(service), "\"\""});
        long ref = JSON.parseObject(found[0]).getLongValue("__ref");
        // Entry 1 of invoke's result is the error text, and null means the call went through.
        assertNull(UnityCrossAdapter.invoke(ref, method, new String[]{info})[1]);
        assertSame(activity, ELvaChatServiceSdk.activity);
    }

    private static List<Object> lastShown() {
        return ELvaChatServiceSdk.shown.get(ELvaChatServiceSdk.shown.size() - 1);
    }

    @Test
    public void faqOpensTheBotInTheGivenLanguage() {
        show("FAQService", "showFAQ", INFO + ",\"uid\":\"u1\",\"language\":\"zh-hk\"}");
        assertEquals(Arrays.asList("local_app_key", "127.0.0.1", "local_app_id"),
                Arrays.asList(ELvaChatServiceSdk.appKey, ELvaChatServiceSdk.domain, ELvaChatServiceSdk.appId));
        assertEquals("Help", ELvaChatServiceSdk.name);
        // The requested "zh-hk" arrives as "zh_TW".
        assertEquals("zh_TW", ELvaChatServiceSdk.language);
        // The order is "elva", roleName, uid, serverId, "1", then the tags.
        assertEquals(Arrays.asList("elva", "Ann", "u1", "s1", "1", TAGS), lastShown());
    }

    @Test
    public void staffChatOpensInTheDeviceLanguageForTheLoggedInUser() {
        ILoginService.UserInfo user = new ILoginService.UserInfo();
        user.setUid("100001");
        ServiceFinderProxy.findService(IUserService.class).updateUserInfo(user);
        show("StaffService", "showStaffWindow", INFO + "}");
        // INFO has no language here, so the default locale's "en" is used.
        assertEquals("en", ELvaChatServiceSdk.language);
        // The uid comes from the user set through IUserService, since INFO carries none.
        assertEquals(Arrays.asList("conversation", "100001", "s1", TAGS), lastShown());
    }
}
