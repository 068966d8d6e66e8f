package com.dc.angry.cross.unity

import com.dc.angry.cross.platform.AbsRemotePlatform

class UnityRemotePlatform : AbsRemotePlatform() {

    @Suppress("unused") // invoke by c#
    fun invokeEngineObject(): Any? {
        // Hands one object from the broker to the C# side on each call.
        return broker.consume()
    }
}
