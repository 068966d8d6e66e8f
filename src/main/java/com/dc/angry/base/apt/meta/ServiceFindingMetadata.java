package com.dc.angry.base.apt.meta;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func1;

/**
 * A service that a provided instance needs: where to find it, and the setter that, given the
 * instance, takes the found service.
 */
@SuppressWarnings("rawtypes")
public class ServiceFindingMetadata {

    public String path;

    public Class<?> cls;

    public String extra;

    /**
     * Raw Action1: called with the instance, it returns the action that takes the found service.
     */
    public Func1<Action1, Object> setter;

    public static ServiceFindingMetadata create(String path, Class<?> cls, String extra,
                                                Func1<Action1, Object> setter) {
        // A plain holder; create only copies the four arguments into fields.
        ServiceFindingMetadata metadata = new ServiceFindingMetadata();
        metadata.path = path;
        metadata.cls = cls;
        metadata.extra = extra;
        metadata.setter = setter;
        return metadata;
    }
}
