/*
 * Drives the notify and event services from the engine side through EngineSide, and the activity's
 * lifecycle through its Robolectric controller. Each test starts with a fresh activity, an emptied
 * engine queue and the NotifyService reference found in the @Before step. Calls the program makes
 * back to the engine are read with EngineSide.calls and matched by the refId that the engine gave
 * as an observer. The event and lifecycle tests instead register Java listeners and record what
 * reaches them.
 */
package com.dc.angry.inner;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IEventInnerService;
import com.dc.angry.app.AngryActivity;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.cross.platform.interaction.Broker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.dc.angry.inner.EngineSide.call;
import static com.dc.angry.inner.EngineSide.calls;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Notifications and events from the game and from the program, and the activity's lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyEventLifecycleTest {

    /**
     * Kept so the lifecycle test can pause, resume and press back on the same activity that
     * started the services.
     */
    private ActivityController<AngryActivity> activity;
    /**
     * Reference id of the NotifyService from EngineSide.find; every bridge call below addresses
     * the service through it.
     */
    private long notify;

    @Before
    public void start() {
        activity = EngineSide.start();
        notify = EngineSide.find("NotifyService");
    }

    @Test
    public void notifyReachesTheObserversNotRemoved() throws Exception {
        // Observers are passed as an object holding __ref N, and the engine later receives calls
        // on that N.
        call(notify, "observe", "{\"__ref\":1002}");
        // The observe call for 1003 returns a value that remove takes back, so only 1002 should
        // still be listening.
        call(notify, "remove", call(notify, "observe", "{\"__ref\":1003}"));
        // Each argument is JSON text, and the observer must receive the same three strings
        // unchanged and in order.
        call(notify, "notify", "\"pay_purchase_start\"", "\"GOOGLE\"", "{\"sku\":\"gem\"}");
        List<Broker.InvokeMessage> calls = calls();
        assertEquals(1, calls.size());
        assertEquals(1002, calls.get(0).refId);
        assertArrayEquals(new String[]{"\"pay_purchase_start\"", "\"GOOGLE\"", "{\"sku\":\"gem\"}"}, calls.get(0).params);
    }

    @Test
    public void sendEventReachesTheInnerListeners() {
        List<String> events = new ArrayList<>();
        // The listener gets the event name and the params as a JSONObject, whose compact JSON text
        // follows the name when concatenated.
        ServiceFinderProxy.findService(IEventInnerService.class).addEventListener((name, params) -> events.add(name + params));
        call(EngineSide.find("EventService"), "sendEvent", "\"roleLogin\"", "{\"roleId\":\"r1\"}");
        assertEquals(Collections.singletonList("roleLogin{\"roleId\":\"r1\"}"), events);
    }

    @Test
    public void listenersThatRemoveThemselvesAllRunOnce() {
        IEventInnerService service = ServiceFinderProxy.findService(IEventInnerService.class);
        List<String> events = new ArrayList<>();
        // Each listener removes itself while the event is being dispatched; both must still run on
        // the first event and neither on the second, so each name appears once.
        for (String name : new String[]{"first", "second"}) {
            service.addEventListener(new Action2<String, JSONObject>() {
                @Override
                public void call(String event, JSONObject params) {
                    events.add(name);
                    service.removeEventListener(this);
                }
            });
        }
        call(EngineSide.find("EventService"), "sendEvent", "\"roleLogin\"", "{}");
        call(EngineSide.find("EventService"), "sendEvent", "\"roleLogin\"", "{}");
        // Sorted because only which listeners ran is checked, not the order in which they ran.
        Collections.sort(events);
        assertEquals(List.of("first", "second"), events);
    }

    @Test
    public void pauseResumeAndBackReachTheProgram() throws Exception {
        List<IAndroidLifeCycle.Type> seen = new ArrayList<>();
        IAndroidLifeCycle lifeCycle = ServiceFinderProxy.findService(IAndroidService.class).getLifeCycle();
        lifeCycle.register(IAndroidLifeCycle.Type.OnPause, args -> seen.add(IAndroidLifeCycle.Type.OnPause));
        lifeCycle.register(IAndroidLifeCycle.Type.OnResume, args -> seen.add(IAndroidLifeCycle.Type.OnResume));
        // pause().resume() drives the activity through onPause then onResume, and the callbacks
        // must see them in that order.
        activity.pause().resume();
        assertEquals(List.of(IAndroidLifeCycle.Type.OnPause, IAndroidLifeCycle.Type.OnResume), seen);
        // After resume the navigation bar must be hidden, which the mask on the decor view's
        // system UI flags checks.
        assertTrue((activity.get().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // intercept_exit is set in config.json: back is consumed and app_key_event is sent instead
        call(notify, "observe", "{\"__ref\":1004}");
        activity.get().onBackPressed();
        // The back press must leave the activity running; the key event reaches observer 1004 with
        // an empty second argument and an empty object.
        assertFalse(activity.get().isFinishing());
        Broker.InvokeMessage message = calls().get(0);
        assertEquals(1004, message.refId);
        assertArrayEquals(new String[]{"\"app_key_event\"", "\"\"", "{}"}, message.params);
    }
}
