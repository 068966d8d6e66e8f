/*
 * A generated provider whose init gives the metadata of the services it provides.
 */
package com.dc.angry.base.apt.api;

import com.dc.angry.base.apt.meta.ServiceProviderMetadata;

public interface IGenProvider {

    ServiceProviderMetadata[] init();
}
