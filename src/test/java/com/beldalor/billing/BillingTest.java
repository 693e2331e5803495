/*
 * Plain JUnit tests for the billing types: SkuDetails reading the store JSON, Inventory lookups by
 * SKU and by item type, and the BillingResult a BillingException carries.
 */
package com.beldalor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.json.JSONException;
import org.junit.Test;

public class BillingTest {
    @Test
    public void skuDetailsReadTheStoreJson() throws Exception {
        String json = "{\"productId\":\"remove_ads\",\"type\":\"inapp\",\"price\":\"1,99 €\"}";
        SkuDetails details = new SkuDetails("inapp", json);
        assertEquals("remove_ads", details.getProductId());
        // toString is expected to be the SkuDetails: prefix followed by the raw JSON exactly as
        // passed in.
        assertEquals("SkuDetails:" + json, details.toString());
    }

    @Test(expected = JSONException.class)
    public void malformedSkuJsonIsRefused() throws Exception {
        // Truncated JSON must surface from the constructor as a JSONException.
        new SkuDetails("inapp", "{productId:");
    }

    @Test
    public void inventoryFindsPurchasesBySkuAndType() throws Exception {
        Inventory inventory = new Inventory();
        Purchase ads = new Purchase("inapp", "{\"productId\":\"remove_ads\"}");
        inventory.addPurchase(ads);
        inventory.addPurchase(new Purchase("subs", "{\"productId\":\"premium\"}"));
        inventory.addPurchase(new Purchase("inapp", "{\"productId\":\"coins\"}"));

        assertSame(ads, inventory.getPurchase("remove_ads"));
        assertNull(inventory.getPurchase("unknown"));
        java.util.List<String> skus = inventory.getSkusByType("inapp");
        // Sorted first because the order getSkusByType returns is not part of what is asserted;
        // the subs purchase must be left out.
        java.util.Collections.sort(skus);
        assertEquals(Arrays.asList("coins", "remove_ads"), skus);
    }

    @Test
    public void billingErrorsCarryTheirResult() {
        // The code-and-message constructor is expected to build a BillingResult with that code and
        // to use the text as the exception message.
        BillingException e = new BillingException(7, "Item already owned");
        assertEquals(7, e.getResult().getResponse());
        assertEquals("Item already owned", e.getMessage());

        BillingResult result = new BillingResult(6, "Error");
        Exception cause = new IllegalStateException();
        // The result-and-cause constructor must keep both objects as given, not copies.
        BillingException wrapped = new BillingException(result, cause);
        assertSame(result, wrapped.getResult());
        assertSame(cause, wrapped.getCause());
    }
}
