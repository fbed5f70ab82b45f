package com.norrenia.fs.api.response.purchase;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.Purchase;
import com.norrenia.fs.api.pojo.Trial;
import com.norrenia.fs.api.response.base.Response;

/**
 * The Class PurchaseResponse used to map the server response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseResponse extends Response {

    // ********************************************************************************************
    // Class fields
    // ********************************************************************************************

    /**
     * Data.
     */
    private Data mData;

    // ********************************************************************************************

    /**
     * Gets the data.
     *
     * @return the data
     */
    public Data getData() {
        // Null when the server sends no "data" object, so every status check needs a null guard on
        // this first.
        return mData;
    }

    /**
     * Sets the data.
     *
     * @param aData the new data
     */
    @JsonProperty("data")
    public void setData(final Data aData) {
        this.mData = aData;
    }

    // ********************************************************************************************
    // Static Classes
    // ********************************************************************************************

    /**
     * The Class Data.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {

        /**
         * These constants are compared against the raw "status" string; the values must match the
         * server's wire values exactly, including the space in "need buy".
         */
        public static final String STATUS_BOUGHT = "bought";
        public static final String STATUS_FREE = "free";
        public static final String STATUS_NEED_BUY = "need buy";
        public static final String STATUS_TRIAL = "trial";

        /**
         * Purchase status.
         */
        private String mStatus;

        /**
         * Trial information.
         */
        private Trial mTrial;

        /**
         * Value with info about boughts.
         */
        private Purchase mBought;

        /**
         * Purchase that needs to be bought.
         */
        private Purchase mNeedBuy;

        /**
         * Season year.
         */
        private String mSeasonYear;

        /**
         * Gets the status.
         *
         * @return the status
         */
        public String getStatus() {
            // Raw server string. Compare it with the STATUS_ constants rather than an enum, so an
            // unknown value passes through instead of failing the parse.
            return mStatus;
        }

        /**
         * Sets the status.
         *
         * @param aStatus the new status
         */
        @JsonProperty("status")
        public void setStatus(final String aStatus) {
            mStatus = aStatus;
        }

        /**
         * Gets the trial.
         *
         * @return the mTrial
         */
        public Trial getTrial() {
            return mTrial;
        }

        /**
         * Sets the trial.
         *
         * @param aTrial the new trial
         */
        @JsonProperty("trial")
        public void setTrial(final Trial aTrial) {
            // The trial object may be absent for statuses other than trial, in which case it stays
            // null.
            this.mTrial = aTrial;
        }

        /**
         * Gets the purchase.
         *
         * @return the mBought
         */
        public Purchase getBought() {
            return mBought;
        }

        /**
         * Sets the bought.
         *
         * @param aBought the new bought
         */
        @JsonProperty("bought")
        public void setBought(final Purchase aBought) {
            this.mBought = aBought;
        }

        /**
         * Gets the need buy.
         *
         * @return the mNeedBuy
         */
        public Purchase getNeedBuy() {
            return mNeedBuy;
        }

        /**
         * Sets the need buy.
         *
         * @param aNeedBuy the new need buy
         */
        @JsonProperty("need buy")
        public void setNeedBuy(final Purchase aNeedBuy) {
            // The JSON key contains a space, which is why it is set explicitly here; it cannot
            // come from a Java property name.
            this.mNeedBuy = aNeedBuy;
        }
        
        /**
         * Gets the season year.
         *
         * @return The mSeasonYear
         */
        public String getSeasonYear() {
            return mSeasonYear;
        }

        /**
         * Sets the season year.
         *
         * @param aSeasonYear The mSeasonYear
         */
        @JsonProperty("seasonYear")
        public void setSeasonYear(final String aSeasonYear) {
            // Kept as a String exactly as sent, with no numeric parsing, so a malformed year does
            // not fail deserialization.
            this.mSeasonYear = aSeasonYear;
        }        
    }
}
