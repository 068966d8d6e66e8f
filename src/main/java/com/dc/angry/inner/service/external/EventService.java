/*
 * Sends named events with JSON payloads to the listeners registered through this service, calling
 * them one after another on the sender's thread.
 */
package com.dc.angry.inner.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IEventService;
import com.dc.angry.api.service.internal.IEventInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.utils.log.Agl;

import java.util.HashSet;
import java.util.Set;

@ServiceProviders({
        @ServiceProvider(IEventService.class),
        @ServiceProvider(IEventInnerService.class)
})
public class EventService implements IEventService, IEventInnerService {
    // A set, so a listener added twice keeps one entry and is called once per event.
    private Set<Action2<String, JSONObject>> eventListener = new HashSet<>();

    @Override
    public void sendEvent(String key, JSONObject object) {
        Agl.d("sendEvent, listener size = %d", eventListener.size());
        // A copy, so a listener may add or remove listeners from its callback.
        for (Action2<String, JSONObject> listener : new HashSet<>(eventListener)) {
            try {
                // A listener that throws is only printed, so the remaining listeners still receive
                // the event.
                listener.call(key, object);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addEventListener(Action2<String, JSONObject> listener) {
        // Null listeners are dropped here, so sendEvent never calls null.
        if (listener == null) return;
        eventListener.add(listener);
    }

    @Override
    public void clearListener() {
        eventListener.clear();
    }

    @Override
    public void removeEventListener(Action2<String, JSONObject> listener) {
        eventListener.remove(listener);
    }
}
