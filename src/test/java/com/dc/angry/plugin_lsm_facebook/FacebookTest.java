/*
 * Exercises the Facebook social login, share and monitor services in two ways. One way goes
 * through the engine bridge with JSON arguments and handle references, as the game does. The other
 * goes directly through ServiceFinderProxy and Tasker, where a test must steer the login outcome.
 * Bridge calls that return a task give back a {"__ref":n} object; await passes that task callback
 * reference 1001, idles the main looper and reads the invocation the adapter queued, whose method
 * is onSuccess or onError. The tests read what the Facebook classes recorded (the current access
 * token, ShareDialog.shared, AppEventsLogger.events) and set the next login outcome with
 * LoginManager.answerNext.
 */
package com.dc.angry.plugin_lsm_facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.base.ex.DcEx;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.cross.platform.interaction.Broker;
import com.dc.angry.cross.unity.UnityCrossAdapter;
import com.dc.angry.inner.EngineSide;
import com.dc.angry.plugin_lsm_facebook.monitor.UtilKt;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import static com.dc.angry.inner.EngineSide.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game signs in with Facebook, shares and logs app events through the bridge, against the Facebook
 * stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private Activity activity;

    @Before
    public void start() {
        activity = EngineSide.start().get();
    }

    /**
     * Reads the handle number from the JSON object the bridge returns; fastjson's getLongValue
     * gives 0 when the key is missing.
     */
    private static long ref(String json) {
        return JSON.parseObject(json).getLongValue("__ref");
    }

    private static long find(String name, String extra) {
        // Lookups go to handle 0, with the name and the extra each quoted as JSON strings, for
        // example "SocialLoginService" and "facebook".
        return ref(call(0, "findService", "\"" + name + "\"", "\"" + extra + "\""));
    }

    /** Awaits the task through the bridge and returns the engine call that answers it. */
    private static Broker.InvokeMessage await(String task) {
        // Every await uses the same callback reference 1001, so each answer must be consumed
        // before the next await, or the wrong message would be read.
        call(ref(task), "await", "{\"__ref\":1001}");
        shadowOf(Looper.getMainLooper()).idle();
        return (Broker.InvokeMessage) UnityCrossAdapter.consume();
    }

    @Test
    public void socialLoginSignsInTheFacebookUserAndLogsOut() {
        // Shows that starting the engine initialised the SDK with the configured application id.
        assertEquals("local_app_id", FacebookSdk.applicationId);
        long social = find("SocialLoginService", "facebook");
        // The success answer's first parameter is the user as JSON, whose uid and token must equal
        // the current access token's.
        Broker.InvokeMessage answer = await(call(social, "login", "null"));
        assertEquals("onSuccess", answer.method);
        JSONObject user = JSON.parseObject(answer.params[0]);
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), user.getString("uid"));
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), user.getString("token"));
        // getLoginInfo over the bridge returns exactly the same JSON text as the success answer,
        // so a plain string comparison holds.
        assertEquals(answer.params[0], call(social, "getLoginInfo"));
        assertEquals("false", call(social, "isTourist"));
        call(social, "logout", "null");
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void cancelAndErrorOfTheLoginBecomeSocialErrors() {
        ISocialLoginService social = ServiceFinderProxy.findService(ISocialLoginService.class, "facebook");
        List<Throwable> errors = new ArrayList<>();
        // RESULT_CANCELED must become SOCIAL_CANCEL and RESULT_FIRST_USER must become SOCIAL_ERROR
        // caused by a FacebookException. Errors are collected in call order, and the checks below
        // run without idling the looper, so they rely on await calling back at once.
        LoginManager.getInstance().answerNext(Activity.RESULT_CANCELED);
        Tasker.from(social.login(activity)).await(user -> { }, errors::add);
        LoginManager.getInstance().answerNext(Activity.RESULT_FIRST_USER);
        Tasker.from(social.login(activity)).await(user -> { }, errors::add);
        assertEquals(ISocialLoginService.SocialExFactory.SOCIAL_CANCEL.create().getCode(), ((DcEx) errors.get(0)).getCode());
        assertEquals(ISocialLoginService.SocialExFactory.SOCIAL_ERROR.create().getCode(), ((DcEx) errors.get(1)).getCode());
        assertTrue(errors.get(1).getCause() instanceof FacebookException);
        // After two failed logins, no login info is kept.
        assertNull(social.getLoginInfo());
    }

    @Test
    public void activityResultReachesTheLoginCallbackManager() {
        ISocialLoginService social = ServiceFinderProxy.findService(ISocialLoginService.class, "facebook");
        // No outcome is queued with answerNext here; the uid and token checked below come from the
        // extras of the activity result delivered next.
        Tasker.from(social.login(activity)).await(user -> { });
        // The result is delivered to the activity under LoginManager.REQUEST_CODE; the login info
        // can only hold "42" if the activity forwards it to the login's callback manager.
        shadowOf(activity).callOnActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "42").putExtra(LoginManager.EXTRA_TOKEN, "token42"));
        assertEquals("42", social.getLoginInfo().uid);
        assertEquals("token42", social.getLoginInfo().token);
    }

    @Test
    public void shareSharesTheLinkAndRejectsEmptyInput() {
        long share = find("ShareService", "facebook");
        // A link share names its URL in shareData; the last entry of ShareDialog.shared must carry
        // that URL.
        Broker.InvokeMessage answer = await(call(share, "share", "{\"shareType\":\"link\",\"shareData\":\"http://127.0.0.1/game\"}"));
        assertEquals("onSuccess", answer.method);
        assertEquals("http://127.0.0.1/game", ShareDialog.shared.get(ShareDialog.shared.size() - 1).getContentUrl().toString());
        // An empty object is rejected through onError, whose first parameter is JSON with sdkCode
        // 108001.
        answer = await(call(share, "share", "{}"));
        assertEquals("onError", answer.method);
        assertEquals(108001, JSON.parseObject(answer.params[0]).getIntValue("sdkCode"));
    }

    @Test
    public void facebookMonitorLogsPurchasesAndEvents() {
        long monitor = find("FacebookMonitor", "");
        // The amount arrives as JSON number text and the currency as a JSON string; the logger
        // records them as BigDecimal 0.99 and Currency USD.
        call(monitor, "logPurchase", "0.99", "\"USD\"");
        List<Object[]> events = AppEventsLogger.events;
        assertArrayEquals(new Object[]{new BigDecimal("0.99"), Currency.getInstance("USD")}, events.get(events.size() - 1));
        // The event's JSON parameters must reach the logger as a Bundle, with "3" still a string.
        call(monitor, "logEvent", "\"level_up\"", "{\"level\":\"3\"}");
        assertEquals("level_up", events.get(events.size() - 1)[0]);
        assertEquals("3", ((Bundle) events.get(events.size() - 1)[1]).getString("level"));
    }

    @Test
    public void eventParametersBecomeABundleOfTheKnownTypes() {
        // Gives one value of each JSON kind: strings, ints, longs, booleans and doubles map to the
        // same Bundle types, and a nested object becomes a nested Bundle. The list is not one of
        // the converted kinds, so its key must be absent.
        JSONObject params = new JSONObject();
        params.put("name", "ann");
        params.put("level", 3);
        // 12345678901 is above the int range, so it must come back through getLong.
        params.put("gold", 12345678901L);
        params.put("vip", true);
        params.put("rate", 1.5d);
        params.put("hero", new JSONObject().fluentPut("power", 7));
        params.put("items", Arrays.asList(1, 2));
        Bundle bundle = UtilKt.convertJsonToBundle(params);
        assertEquals("ann", bundle.getString("name"));
        assertEquals(3, bundle.getInt("level"));
        assertEquals(12345678901L, bundle.getLong("gold"));
        assertTrue(bundle.getBoolean("vip"));
        assertEquals(1.5d, bundle.getDouble("rate"), 0);
        assertEquals(7, bundle.getBundle("hero").getInt("power"));
        assertFalse(bundle.containsKey("items"));
    }
}
