package com.dc.angry.google_pay.b;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * A purchase as the store reports it: the raw purchase data, read for its sku, developer payload
 * and state, and the store's signature of that data.
 */
public class PurchaseInfo {
    String itemType;
    String originalJson;
    String signature;
    String sku;
    String developerPayload;
    int purchaseState;

    public PurchaseInfo(String itemType, String jsonPurchaseInfo, String signature) {
        this.itemType = itemType;
        // The raw text is kept unchanged, since the signature covers that exact string.
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // Invalid JSON throws here, so no object is built from unparseable data.
        JSONObject o = JSON.parseObject(jsonPurchaseInfo);
        // The sku comes from the productId key; a missing key gives null.
        sku = o.getString("productId");
        developerPayload = o.getString("developerPayload");
        // getIntValue gives 0 when purchaseState is missing.
        purchaseState = o.getIntValue("purchaseState");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
