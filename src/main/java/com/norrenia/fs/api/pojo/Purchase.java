/*
 * Describes one purchasable item from JSON, with its ID, name, purchase key, store type and a
 * start and end month, plus a local bought flag. The JSON values come in through the named
 * setters. The bought flag starts false and changes only through setBought.
 */
package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represent Purshase entity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Purchase {
    /**
     * Starts false, so every newly built or deserialized purchase counts as not bought until
     * setBought(true) is called.
     */
    private boolean mBought = false;

    private String mName;
    /**
     * int, so an absent ID key leaves 0.
     */
    private int mId;
    private String mPurchaseKey;
    private String mStoreType;
    /**
     * Start and end months are raw strings, and no range check between them is done here.
     */
    private String mStartMonth;
    private String mEndMonth;

    public int getId() {
        return mId;
    }

    @JsonProperty("ID")
    public void setId(int aId) {
        mId = aId;
    }

    public String getName() {
        return mName;
    }

    @JsonProperty("name")
    public void setName(String aName) {
        mName = aName;
    }

    public String getPurchaseKey() {
        return mPurchaseKey;
    }

    @JsonProperty("purchaseKey")
    public void setPurchaseKey(String aPurchaseKey) {
        mPurchaseKey = aPurchaseKey;
    }

    public String getStoreType() {
        return mStoreType;
    }

    @JsonProperty("storeType")
    public void setStoreType(String aStoreType) {
        mStoreType = aStoreType;
    }

    public String getStartMonth() {
        return mStartMonth;
    }

    @JsonProperty("startMonth")
    public void setStartMonth(String aStartMonth) {
        mStartMonth = aStartMonth;
    }

    public String getEndMonth() {
        return mEndMonth;
    }

    @JsonProperty("endMonth")
    public void setEndMonth(String aEndMonth) {
        mEndMonth = aEndMonth;
    }

    /**
     * Flag indicates that this purchase has bought by user.
     *
     * @return is bought by user
     */
    public boolean isBought() {
        return mBought;
    }

    /**
     * Flag indicates that this purchase has bought by user.
     *
     * @param aBought is bought by user
     */
    public void setBought(boolean aBought) {
        mBought = aBought;
    }
}
