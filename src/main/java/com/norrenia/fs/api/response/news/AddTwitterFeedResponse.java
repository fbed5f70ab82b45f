package com.norrenia.fs.api.response.news;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.TwitterFeed;
import com.norrenia.fs.api.response.base.Response;

/**
 * The Class AddTwitterFeedResponse used to map the server response.
 */
public class AddTwitterFeedResponse extends Response {

    // ********************************************************************************************
    // Class fields
    // ********************************************************************************************

    /**
     * Twitter feed data.
     */
    private TwitterFeed mTwitterFeed;

    // ********************************************************************************************

    /**
     * Gets the Twitter feed.
     *
     * @return The Twitter feed.
     */
    public TwitterFeed getTwitterFeed() {
        // Holds whatever Jackson bound from the "data" key, or null when the server omitted it, so
        // callers must check before use.
        return mTwitterFeed;
    }

    // ********************************************************************************************

    /**
     * Sets the Twitter feed.
     *
     * @param aTwitterFeed The Twitter feed.
     */
    @JsonProperty("data")
    public void setTwitterFeed(final TwitterFeed aTwitterFeed) {
        this.mTwitterFeed = aTwitterFeed;
    }
}
