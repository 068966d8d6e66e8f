package com.dc.angry.base.arch;

/**
 * The one value of tasks that finish without a result.
 */
public final class AngryVoid {

    public static final AngryVoid instance = new AngryVoid();

    /**
     * Private constructor, so instance is the only value there is.
     */
    private AngryVoid() {
    }
}
