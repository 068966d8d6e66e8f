package com.dc.angry.api.service.external;

/**
 * Exported as "LocalPushService"; no provider in this version.
 */
public interface ILocalPushService {
}
