/*
 * Parses a product listing JSON once, at construction, into sku, type, price, title and
 * description, and keeps the raw JSON for toString. The one-argument constructor sets productType
 * to "inapp". productType is kept separate from the "type" value read from the JSON. A key missing
 * from the JSON leaves its field null.
 */
package com.dc.angry.google_pay.b;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
    String productType;
    String rawJson;
    String title;
    String description;
    String sku;
    String type;
    String price;

    public SkuDetails(String jsonSkuDetails) {
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String productType, String jsonSkuDetails) {
        this.productType = productType;
        this.rawJson = jsonSkuDetails;
        JSONObject o = JSON.parseObject(rawJson);
        sku = o.getString("productId");
        type = o.getString("type");
        price = o.getString("price");
        title = o.getString("title");
        description = o.getString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + rawJson;
    }
}
