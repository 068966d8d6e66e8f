package com.dc.angry.base.global;

/**
 * When a provided service is created; JUST: as soon as its module loads.
 */
public enum InitialType {
    /**
     * The only value, so every provided service is created as its module loads.
     */
    JUST
}
