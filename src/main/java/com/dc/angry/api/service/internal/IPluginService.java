package com.dc.angry.api.service.internal;

/**
 * A plugin loaded in the "_" group.
 */
public interface IPluginService {
}
