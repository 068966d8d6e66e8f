/*
 * Pairs a billing response code with a message built from the engine's description of that code;
 * only code 0 counts as success.
 */
package com.dc.angry.google_pay.b;

public class BillingResult {
    int response;
    String message;
    public BillingResult(int response, String message) {
        this.response = response;
        // A null or blank message becomes the description alone; otherwise, for example,
        // ("timeout", 3) gives "timeout (response: " plus the description of 3 plus ")".
        if (message == null || message.trim().length() == 0) {
            this.message = BillingEngine.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + BillingEngine.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return this.response;
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isSuccess() {
        return this.response == 0;
    }
}
