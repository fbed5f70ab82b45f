package com.norrenia.fs.api.response.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.norrenia.fs.api.pojo.News;
import com.norrenia.fs.api.response.base.PagedResponse;

/**
 * The Class NewsItemsResponse used to map the server response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsItemsResponse extends PagedResponse<News[]> {
}
