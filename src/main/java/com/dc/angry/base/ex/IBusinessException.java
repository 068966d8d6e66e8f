package com.dc.angry.base.ex;

/**
 * Marks an expected business failure, as opposed to a fault.
 */
public interface IBusinessException {

    /**
     * Null unless the implementing exception overrides it with its own text.
     */
    default String getInfo() {
        return null;
    }
}
