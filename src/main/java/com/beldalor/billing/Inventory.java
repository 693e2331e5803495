package com.beldalor.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The inventory of the user 
 */
public class Inventory {
    
    /** SkuDetails by product id */
    Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    
    /** Purchases by sku */
    Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    /**
     * Construct empty Inventory
     */
    Inventory() {
    }

    /**
     * Returns the purchase for the specified pSku
     * 
     * @param pSku sku id
     * @return purchase or null if pSku is not purchased
     */
    public Purchase getPurchase(String pSku) {
        return purchases.get(pSku);
    }
    
    /**
     * Add purchase to inventory
     * 
     * @param i
     */
    void addPurchase(Purchase i) {
        purchases.put(i.getSku(), i);
    }

    /**
     * Add SkuDetails to inventory
     * 
     * @param i
     */
    void addSkuDetails(SkuDetails i) {
        skuDetails.put(i.getProductId(), i);
    }
    
    /**
     * Returns the skus of the purchases with the given item type
     * 
     * @param pType item type
     * @return a list of skus
     */
    List<String> getSkusByType(String pType) {
        List<String> skus = new ArrayList<String>();
        
        for (Purchase i: purchases.values()) {
            if (i.getItemType().equals(pType)) {
                skus.add(i.getSku());
            }
        }
        return skus;
    }
}
