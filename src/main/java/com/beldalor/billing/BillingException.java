/*
 * Checked exception that carries a BillingResult. The first three constructors each delegate to
 * the last one, which uses the result's message as the exception message and keeps the result for
 * getResult.
 */
package com.beldalor.billing;

/**
 * Exception that carries a BillingResult.
 */
public class BillingException extends Exception {
    BillingResult result;
    
    public BillingException(int response, String message) {
        this(new BillingResult(response, message));
    }
    
    public BillingException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }
    
    public BillingException(BillingResult r) {
        this(r, null);
    }
    
    public BillingException(BillingResult r, Exception cause) {
        super(r.getMessage(), cause);
        result = r;
    }
    
    public BillingResult getResult() {
        return result;
    }
}
