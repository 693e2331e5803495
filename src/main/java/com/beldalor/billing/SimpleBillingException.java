package com.beldalor.billing;

/**
 * Checked exception with an optional message.
 */
public class SimpleBillingException extends Exception {

    public SimpleBillingException() {
        super();
    }

    public SimpleBillingException(String message) {
        super(message);
    }
}
