package com.beldalor.billing;

/**
 * Callback interface to notify that a billing request has finished.
 */
public interface ResponseListener {

    public void onResponse(BillingResult r);
}
