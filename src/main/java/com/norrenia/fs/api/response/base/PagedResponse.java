/*
 * Jackson maps the reply's data object onto the nested Data holder, which carries the total count
 * and the items as whatever type T is bound to. Unknown fields are skipped at both levels.
 */
package com.norrenia.fs.api.response.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A page of items: {"data":{"total":n,"items":[...]}}. T is the items' array type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PagedResponse<T> extends Response {

    private Data<T> mData;

    public Data<T> getData() {
        return mData;
    }

    @JsonProperty("data")
    public void setData(Data<T> aData) {
        mData = aData;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data<T> {

        /**
         * The total is read as the server sends it; nothing here checks it against the number of
         * items on the page.
         */
        private int mTotal;

        private T mItems;

        public int getTotal() {
            return mTotal;
        }

        @JsonProperty("total")
        public void setTotal(int aTotal) {
            mTotal = aTotal;
        }

        public T getItems() {
            return mItems;
        }

        @JsonProperty("items")
        public void setItems(T aItems) {
            mItems = aItems;
        }
    }
}
