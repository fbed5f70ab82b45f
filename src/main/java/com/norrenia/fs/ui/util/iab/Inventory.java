package com.norrenia.fs.ui.util.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, as found by IabHelper.queryInventoryAsync.
 */
public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    /**
     * @return the owned purchase of the given sku, or null if it is not owned
     */
    public Purchase getPurchase(String aSku) {
        return mPurchases.get(aSku);
    }

    void addPurchase(Purchase aPurchase) {
        mPurchases.put(aPurchase.getSku(), aPurchase);
    }
}
