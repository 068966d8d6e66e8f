package com.dc.angry.api.service.internal;

/**
 * A third-party SDK set up by the dispatcher, keyed by its name.
 */
public interface IThirdSdkService {
}
