package com.dc.angry.cross.unity;

public final class R {
    private R() {
    }
}
