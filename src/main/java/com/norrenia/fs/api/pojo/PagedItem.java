package com.norrenia.fs.api.pojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Represent paged items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PagedItem<T> {
    /**
     * Reported total across all pages; it may exceed the size of the items list. Defaults to 0
     * when absent.
     */
    private int mTotal;
    /**
     * Null when "items" is missing, not an empty list.
     */
    private List<T> mItems;

    /**
     * Total of items.
     *
     * @return the total
     */
    public int getTotal() {
        return mTotal;
    }

    /**
     * Total of items.
     *
     * @param aTotal the total
     */
    @JsonProperty("total")
    public void setTotal(int aTotal) {
        mTotal = aTotal;
    }

    /**
     * Items.
     *
     * @return the items
     */
    public List<T> getItems() {
        return mItems;
    }

    /**
     * Items.
     *
     * @param aItems the items
     */
    @JsonProperty("items")
    public void setItems(List<T> aItems) {
        mItems = aItems;
    }
}
