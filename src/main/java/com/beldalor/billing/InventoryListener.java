package com.beldalor.billing;

public interface InventoryListener {

    /** Called when the inventory query has finished.
     * 
     */
    public void onInventoryLoaded(BillingResult r, Inventory i);
}
