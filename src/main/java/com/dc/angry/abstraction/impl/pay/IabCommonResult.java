package com.dc.angry.abstraction.impl.pay;

/**
 * A store's query result in a form shared by the pay providers; the provider sets whether it
 * succeeded.
 */
public class IabCommonResult {
    private int response;
    private String message;
    private boolean success;

    /**
     * success starts false and stays so until the provider calls setSuccess; response and message
     * are fixed once built.
     */
    public IabCommonResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
