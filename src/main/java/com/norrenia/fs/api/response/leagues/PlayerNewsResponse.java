/*
 * Maps a player reply whose "data" object holds a news entry, an injury entry and player scores.
 * Unknown keys are ignored at both levels.
 */
package com.norrenia.fs.api.response.leagues;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.PlayerNews;
import com.norrenia.fs.api.pojo.PlayerScores;
import com.norrenia.fs.api.response.base.Response;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayerNewsResponse extends Response {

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

        private PlayerNews mNews;

        /**
         * The injury entry uses the same PlayerNews type as news but is read from its own "injury"
         * key. Either field is null when its key is absent.
         */
        private PlayerNews mInjury;

        private PlayerScores mPlayerScores;

        public PlayerNews getNews() {
            return mNews;
        }

        @JsonProperty("news")
        public void setNews(PlayerNews aNews) {
            mNews = aNews;
        }

        public PlayerNews getInjury() {
            return mInjury;
        }

        @JsonProperty("injury")
        public void setInjury(PlayerNews aInjury) {
            mInjury = aInjury;
        }

        public PlayerScores getPlayerScores() {
            return mPlayerScores;
        }

        /**
         * The "playerInfo" key fills the scores field, so the JSON name and the getter name
         * differ.
         */
        @JsonProperty("playerInfo")
        public void setPlayerScores(PlayerScores aPlayerScores) {
            mPlayerScores = aPlayerScores;
        }
    }
}
