/*
 * Maps a reply whose "data" object carries the current week number and the season year. getData
 * returns null when the reply has no "data" key.
 */
package com.norrenia.fs.api.response.leagues;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.response.base.Response;

public class CurrentWeekResponse extends Response {
    
    private Data mData;

    public Data getData() {
        return mData;
    }

    @JsonProperty("data")
    public void setData(Data aData) {
        mData = aData;
    }

    /**
     * Nested holder for the two integers. Either one stays 0 when its key is missing from the
     * JSON.
     */
    public static class Data {
        
        private int mCurrentWeek;
        
        private int mSeasonYear;

        public int getCurrentWeek() {
            return mCurrentWeek;
        }

        @JsonProperty("currentWeek")
        public void setCurrentWeek(int aCurrentWeek) {
            mCurrentWeek = aCurrentWeek;
        }

        public int getSeasonYear() {
            return mSeasonYear;
        }

        @JsonProperty("seasonYear")
        public void setSeasonYear(int aSeasonYear) {
            mSeasonYear = aSeasonYear;
        }
    }
}
