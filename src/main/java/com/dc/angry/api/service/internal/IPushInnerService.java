/*
 * Declares push hooks: handling a gateway protobuf Message for a numeric command, and
 * connectPushWithCache.
 */
package com.dc.angry.api.service.internal;

import com.dianchu.chaosgateway.MessageProtos;

public interface IPushInnerService {

    void handlePushRespond(int cmd, MessageProtos.Message message);

    void connectPushWithCache();

}
