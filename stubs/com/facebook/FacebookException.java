package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException (facebook-core): the error its callbacks report.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
