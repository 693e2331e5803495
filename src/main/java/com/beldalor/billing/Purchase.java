package com.beldalor.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchased item, from its item type and the store's JSON.
 */
public class Purchase {
    String itemType;
    String sku;

    public Purchase(String itemType, String json) throws JSONException {
        this.itemType = itemType;

        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }
}
