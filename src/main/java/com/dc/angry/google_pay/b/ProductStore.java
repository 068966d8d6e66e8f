/*
 * Caches SKU details and purchases in two maps keyed by SKU. Package-private put methods fill them
 * and public getters read them. A later put for the same SKU replaces the earlier entry, so each
 * SKU holds at most one detail and one purchase. List getters return new lists, so changing them
 * leaves the maps untouched.
 */
package com.dc.angry.google_pay.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductStore {
    // 缓存商品信息
    Map<String, SkuDetails> skuDetailsMap;
    // 缓存购买信息
    Map<String, PurchaseInfo> purchaseMap;


    ProductStore() {
        skuDetailsMap = new HashMap<>();
        purchaseMap = new HashMap<>();
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    /**
     * The anonymous subclass copies the values in its initializer; their order follows HashMap
     * iteration, not insertion.
     */
    public List<SkuDetails> getSkuDetailsList() {
        return new ArrayList<SkuDetails>() {
            {
                addAll(skuDetailsMap.values());
            }
        };
    }

    public PurchaseInfo getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public boolean hasSkuDetails(String sku) {
        return skuDetailsMap.containsKey(sku);
    }

    public void removePurchase(String sku) {

        if (purchaseMap.containsKey(sku)) {
            purchaseMap.remove(sku);
        }
    }

    /**
     * @return List<String> 有购买记录的商品sku列表
     */
    List<String> getPurchasedSkus() {
        return new ArrayList<>(purchaseMap.keySet());
    }

    /**
     * @param productType 如inapp
     * @return List<String> 根据类型获取购买记录的sku
     */
    List<String> getSkusByType(String productType) {
        List<String> skuList = new ArrayList<>();
        for (PurchaseInfo purchase : purchaseMap.values()) {
            // The purchase's item type must be non-null for equals, and a match such as "inapp"
            // adds that purchase's SKU.
            if (purchase.getItemType().equals(productType)) {
                skuList.add(purchase.getSku());
            }
        }
        return skuList;
    }

    List<PurchaseInfo> getPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }

    void putSkuDetails(SkuDetails skuDetails) {
        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
    }

    void putPurchase(PurchaseInfo purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
