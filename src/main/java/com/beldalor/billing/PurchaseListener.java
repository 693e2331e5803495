package com.beldalor.billing;

/**
 * Callback interface to notify that the requested purchase has finished.
 */
public interface PurchaseListener {

    public void onPurchaseFinished(BillingResult r, Purchase purchase);
}
