package com.dc.angry.base.ex;

/**
 * Makes the exception of one error code.
 */
public interface IExFactory<T extends DcEx> {

    /**
     * subCode is boxed, so callers can pass null when there is none.
     */
    T create(Throwable cause, Integer subCode, String extra);

    T create(Throwable cause);

    T create();
}
