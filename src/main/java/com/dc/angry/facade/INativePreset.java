/*
 * Declares how a service object is looked up by a service name and an extra string.
 */
package com.dc.angry.facade;

import com.dc.angry.base.apt.ano.ReturnReference;

public interface INativePreset {

    @ReturnReference("{export=$1}")
    Object findService(String serviceName, String extra);

}
