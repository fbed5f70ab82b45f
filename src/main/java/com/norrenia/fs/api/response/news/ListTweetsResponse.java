package com.norrenia.fs.api.response.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.Tweet;
import com.norrenia.fs.api.response.base.Response;

import java.util.List;

/**
 * The Class ListTweetsResponse used to map the server response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListTweetsResponse extends Response {

    // ********************************************************************************************
    // Class fields
    // ********************************************************************************************
    /**
     * List of Tweet objects.
     */
    private List<Tweet> mTweets;

    // ********************************************************************************************
    /**
     * Gets the Tweets list.
     *
     * @return List of Tweets.
     */
    public List<Tweet> getTweets() {
        // Returns null when no "data" key arrived and an empty list for an empty array, so null
        // checks and emptiness checks are separate cases.
        return mTweets;
    }

    // ********************************************************************************************
    /**
     * Sets the Tweets list.
     *
     * @param aTweets The Tweets list.
     */
    @JsonProperty("data")
    public void setNews(final List<Tweet> aTweets) {
        this.mTweets = aTweets;
    }
}
