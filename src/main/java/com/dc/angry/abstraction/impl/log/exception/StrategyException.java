package com.dc.angry.abstraction.impl.log.exception;

/**
 * Thrown inside a log strategy's chain when a record could not be sent.
 */
public class StrategyException extends RuntimeException {
    /**
     * Carries only a message; no cause is kept with it.
     */
    public StrategyException(String message) {
        super(message);
    }
}
