/*
 * Covers OBB download with success and error callbacks, and an existence check for each OBB type.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;

/**
 * Obb service
 */
public interface IObbService {

    int TYPE_MAIN = 0;
    int TYPE_PATCH = 1;
    int TYPE_BOTH = 2;

    /**
     * The STATE values reuse 0 to 2 like the TYPE values, so an int alone does not tell which
     * group it belongs to.
     */
    int STATE_DOWNLOAD_SUCCESS = 0;
    int STATE_DOWNLOAD_NONEED = 1;
    int STATE_DOWNLOAD_ERROR = 2;

    void downloadObb(Action1<Integer> onSuccess,
            Action2<Long, Long> onError);

    boolean isObbExist(int obbType);
}
