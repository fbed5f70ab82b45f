package com.norrenia.fs.api.response.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.TwitterFeed;
import com.norrenia.fs.api.response.base.Response;

import java.util.List;

/**
 * The Class ListTwitterFeedsResponse used to map the server response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListTwitterFeedsResponse extends Response {

    // ********************************************************************************************
    // Class fields
    // ********************************************************************************************

    /**
     * List of twitter feed's objects.
     */
    private List<TwitterFeed> mTwitterFeeds;

    // ********************************************************************************************

    /**
     * Gets the Twitter feeds list.
     *
     * @return List of Twitter feeds.
     */
    public List<TwitterFeed> getTwitterFeeds() {
        // Null if "data" was missing from the payload, empty for an empty array. The stored list
        // itself is returned, so callers share it with this response.
        return mTwitterFeeds;
    }

    /**
     * Sets the Twitter feeds list.
     *
     * @param aTwitterFeeds The Twitter feeds list.
     */
    @JsonProperty("data")
    public void setTwitterFeeds(final List<TwitterFeed> aTwitterFeeds) {
        this.mTwitterFeeds = aTwitterFeeds;
    }
}
