package com.norrenia.fs.api.response.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.NewsFeed;
import com.norrenia.fs.api.response.base.Response;

import java.util.List;

/**
 * The Class ListFeedsResponse used to map the server response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListFeedsResponse extends Response {

    // ********************************************************************************************
    // Class fields
    // ********************************************************************************************

    /**
     * List of feed's objects.
     */
    private List<NewsFeed> mFeeds;

    // ********************************************************************************************

    /**
     * Gets the feed's list.
     *
     * @return List of feeds.
     */
    public List<NewsFeed> getFeeds() {
        // Null when the response carried no "data" key; an empty JSON array yields an empty list
        // instead, so callers can tell the two apart.
        return mFeeds;
    }

    // ********************************************************************************************

    /**
     * Sets the mFeed's list.
     *
     * @param aFeeds The mFeed's list.
     */
    @JsonProperty("data")
    public void setFeeds(final List<NewsFeed> aFeeds) {
        this.mFeeds = aFeeds;
    }
}
