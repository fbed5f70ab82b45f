/*
 * Maps a paged match list: the "data" object holds total, count and an "items" array read as Match
 * objects. Unknown keys are ignored at both levels.
 */
package com.norrenia.fs.api.response.leagues;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.Match;
import com.norrenia.fs.api.response.base.Response;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MatchesResponse extends Response {
    
    private Data mData;

    public Data getData() {
        return mData;
    }

    @JsonProperty("data")
    public void setData(Data aData) {
        mData = aData;
    }
    
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data {
        
        private int mTotal;

        /**
         * Total and count are stored as sent, and nothing here checks them against each other or
         * against the size of the list.
         */
        private int mCount;
        
        private ArrayList<Match> mMatches;

        public int getTotal() {
            return mTotal;
        }

        @JsonProperty("total")
        public void setTotal(int aTotal) {
            mTotal = aTotal;
        }

        public int getCount() {
            return mCount;
        }

        @JsonProperty("count")
        public void setCount(int aCount) {
            mCount = aCount;
        }

        public ArrayList<Match> getMatches() {
            return mMatches;
        }

        /**
         * The JSON key "items" fills mMatches, so callers read it through getMatches.
         */
        @JsonProperty("items")
        public void setMatches(ArrayList<Match> aMatches) {
            mMatches = aMatches;
        }
    }
}
