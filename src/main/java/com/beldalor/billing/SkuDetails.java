package com.beldalor.billing;

public class SkuDetails {
    String itemType;
    String json;
    
    String productId;
    String type;
    String price;
    String title;
    String description;

    public SkuDetails(String itemType, String json) throws org.b.b {
        this.itemType = itemType;
        this.json = json;
        
        org.b.c o = new org.b.c(this.json);
        productId = o.n("productId");
        type = o.n("type");
        price = o.n("price");
        title = o.n("title");
        description = o.n("description");
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
