/*
 * Holds a billing response code and its message as set by the constructor, returned unchanged by
 * the two getters.
 */
package com.beldalor.billing;

/**
 * A billing response code and its message.
 */
public class BillingResult {
    int response;
    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
