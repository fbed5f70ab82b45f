package com.norrenia.fs.api.response.notification;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.Notification;
import com.norrenia.fs.api.response.base.Response;

import java.util.ArrayList;

/**
 * The Class NotificationsResponse used to map the server response.
 */
public class NotificationsResponse extends Response {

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
     * @return The mData
     */
    public Data getData() {
        // Null when "data" is absent. This outer class lacks ignoreUnknown, so unknown top-level
        // keys depend on the mapper's configuration, while the nested Data ignores them.
        return mData;
    }

    /**
     * Sets the data.
     *
     * @param aData The mData
     */
    @JsonProperty("data")
    public void setData(final Data aData) {
        mData = aData;
    }

    // ********************************************************************************************
    // Static Classes
    // ********************************************************************************************

    /**
     * The data class which is a part of {@link NotificationsResponse} and stores {@link
     * Notification}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {

        /**
         * Total amount of notifications.
         */
        private int mTotal;

        /**
         * List of notice objects on current page.
         */
        private ArrayList<Notification> mItems;

        /**
         * Gets the total amount of elements.
         *
         * @return The mTotal
         */
        public int getTotal() {
            // Stays 0 when the "total" key is absent, because int defaults to zero; an absent key
            // and a real zero count cannot be told apart.
            return mTotal;
        }

        /**
         * Sets the total amount of elements.
         *
         * @param aTotal The mTotal
         */
        @JsonProperty("total")
        public void setTotal(final int aTotal) {
            mTotal = aTotal;
        }

        /**
         * Gets a list of notice objects.
         *
         * @return The mItems
         */
        public ArrayList<Notification> getItems() {
            // The mutable ArrayList is returned directly, so additions by callers change this
            // response. The value is null if "items" was missing.
            return mItems;
        }

        /**
         * Sets the notice items.
         *
         * @param aItems The mItems
         */
        @JsonProperty("items")
        public void setItems(final ArrayList<Notification> aItems) {
            mItems = aItems;
        }
    }
}
