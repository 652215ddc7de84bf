/*
 * Holds product details and purchases keyed by product ID, in two maps guarded by the object's
 * lock. A purchase with several product IDs is stored under each one, so a lookup by any of them
 * finds it. merge first copies the other inventory, then overwrites matching keys here.
 */
package com.bradero.ghsdk.vending;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an in-app inventory of InApp Billing items for sale and owned.
 */
public class Inventory {

    /** package */ Map<String, ProductDetails> mSkuMap;
    /** package */ Map<String, Purchase> mPurchaseMap;

    /**
     * Initialize a new inventory.
     */
    public Inventory() {
        mSkuMap = new HashMap<>();
        mPurchaseMap = new HashMap<>();
    }

    /**
     * A later purchase for the same ID replaces the earlier one.
     */
    public synchronized void addPurchase(Purchase p) {

        ArrayList<String> productIds = p.getSkus();
        for (String pid : productIds)
            mPurchaseMap.put(pid, p);
    }

    public synchronized void addSkuDetails(ProductDetails d) {
        mSkuMap.put(d.getProductId(), d);
    }

    /**
     * Returns a copy of this inventory.
     *
     * @return A copy of the inventory.
     */
    public synchronized Inventory copy() {

        // The copies are shallow: the new maps share the same Purchase and ProductDetails objects.
        Inventory copy = new Inventory();

        copy.mSkuMap = new HashMap<String, ProductDetails>(mSkuMap);
        copy.mPurchaseMap = new HashMap<String, Purchase>(mPurchaseMap);
        return copy;
    }

    /** Removes an in-app purchase from the inventory.
     *
     * @param productId The id of the in-app product purchase to erase.
     */
    public synchronized void erasePurchase(String productId) {
        if (mPurchaseMap.containsKey(productId)) mPurchaseMap.remove(productId);
    }

    public synchronized List<String> getAllOwnedSkus() {

        List<String> result = new ArrayList<String>();
        for (String key : mPurchaseMap.keySet()) {
            result.add(key);
        }

        return result;
    }

    public synchronized List<Purchase> getAllPurchases() {

        List<Purchase> result = new ArrayList<Purchase>();
        for (String key : mPurchaseMap.keySet()) {
            result.add(mPurchaseMap.get(key));
        }

        return result;
    }

    public synchronized Purchase getPurchase(String productId) {
        return mPurchaseMap.get(productId);
    }

    public synchronized ProductDetails getSkuDetails(String productId) {
        return mSkuMap.get(productId);
    }

    public synchronized boolean hasDetails(String productId) {
        return mSkuMap.containsKey(productId);
    }

    public synchronized boolean hasPurchase(String productId) {
        return mPurchaseMap.containsKey(productId);
    }

    /**
     * Copies i under its own lock before adding. Keys present in both end up with i's entries, and
     * entries found only here are kept.
     */
    public synchronized void merge(Inventory i) {
        Inventory copy = i.copy();

        mSkuMap.putAll(copy.mSkuMap);
        mPurchaseMap.putAll(copy.mPurchaseMap);
    }
}
