/*
 * Starts AngryActivity so that the app starts AppsFlyer tracking with the configured dev key, then
 * reaches the AppsFlyer service through the bridge. getAfId must return the SDK's device UID
 * encoded as a JSON string. track must hand the event name and its parameters, as a map, to the
 * SDK; the test reads that from the SDK's last recorded event.
 */
package com.dc.angry.plugin_m_appsflyer;

import com.alibaba.fastjson.JSON;
import com.appsflyer.AppsFlyerLib;
import com.dc.angry.app.AngryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.dc.angry.inner.EngineSide.call;
import static com.dc.angry.inner.EngineSide.find;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerAnalyticsTest {

    @Test
    public void gameReadsTheDeviceIdAndTracksThroughTheSdk() {
        Robolectric.buildActivity(AngryActivity.class).setup();
        AppsFlyerLib sdk = AppsFlyerLib.getInstance();
        assertEquals("local_dev_key", sdk.devKey);

        long appsFlyer = find("AppsFlyer");
        // The expected UID is JSON-quoted because the bridge returns values as JSON text.
        assertEquals(JSON.toJSONString(sdk.getAppsFlyerUID(RuntimeEnvironment.getApplication())), call(appsFlyer, "getAfId"));

        call(appsFlyer, "track", "\"level_up\"", "{\"level\":\"3\"}");
        List<Map.Entry<String, Map<String, Object>>> events = sdk.events;
        assertEquals("level_up", events.get(events.size() - 1).getKey());
        // The parameter JSON {"level":"3"} must arrive as a one-entry map with the string value
        // "3".
        assertEquals(Collections.singletonMap("level", "3"), events.get(events.size() - 1).getValue());
    }
}
