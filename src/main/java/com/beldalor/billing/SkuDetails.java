/*
 * Holds one product's details, parsed once from its JSON text in the constructor. The raw text is
 * kept for toString, and malformed JSON makes the constructor throw JSONException.
 */
package com.beldalor.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String itemType;
    String json;
    
    String productId;
    String type;
    String price;
    String title;
    String description;

    public SkuDetails(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        this.json = json;
        
        JSONObject o = new JSONObject(this.json);
        // optString gives an empty string for a missing key, so absent fields never make these
        // null.
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
