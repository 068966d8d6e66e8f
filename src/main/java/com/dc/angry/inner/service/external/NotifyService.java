/*
 * Lets callers register actions under a returned key and sends each notification to all registered
 * actions on a background thread pool.
 */
package com.dc.angry.inner.service.external;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.INotifyService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action3;
import com.dc.angry.utils.common.ThreadUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@ServiceProvider(INotifyService.class)
public class NotifyService implements INotifyService {
    private Map<String, Action3<String, String, JSONObject>> mActionMap = new ConcurrentHashMap<>();

    @Override
    public String observe(Action3<String, String, JSONObject> action) {
        // The key is the action's hash code as text, so observing the same action again gives the
        // same key and replaces its entry.
        String key = String.valueOf(action.hashCode());
        mActionMap.put(key, action);
        return key;
    }

    @Override
    public void remove(String key) {
        mActionMap.remove(key);
    }

    @Override
    public void notify(final String key, final String type, final JSONObject object) {
        // The actions run on a fixed pool of 3 threads, so notify returns before they are called.
        // The concurrent map lets observe and remove proceed during the loop, and an action that
        // throws does not stop the rest.
        ThreadUtils.executeByFixed(3, new ThreadUtils.SimpleTask<Object>() {

            @Override
            public void exec() {
                for (Action3<String, String, JSONObject> action : mActionMap.values()) {
                    try {
                        action.call(key, type, object);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
