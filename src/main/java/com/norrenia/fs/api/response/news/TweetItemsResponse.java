package com.norrenia.fs.api.response.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norrenia.fs.api.pojo.Tweet;
import com.norrenia.fs.api.response.base.PagedResponse;

/**
 * The Class TweetItemsResponse used to map the server response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TweetItemsResponse extends PagedResponse<Tweet[]> {
}
