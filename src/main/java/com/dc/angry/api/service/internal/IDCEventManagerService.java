package com.dc.angry.api.service.internal;

/**
 * Forwards the SDK's events to the monitor service.
 */
public interface IDCEventManagerService {
}
