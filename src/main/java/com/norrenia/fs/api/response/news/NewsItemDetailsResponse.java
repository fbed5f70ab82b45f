package com.norrenia.fs.api.response.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.NewsItemDetail;
import com.norrenia.fs.api.response.base.Response;

/**
 * Object representation of serialized json received from api.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsItemDetailsResponse extends Response {

    // ********************************************************************************************
    // Class fields
    // ********************************************************************************************

    /**
     * News item detail.
     */
    private NewsItemDetail mNewsItemDetail;

    // ********************************************************************************************

    /**
     * Gets the news item detail.
     *
     * @return News item detail.
     */
    public NewsItemDetail getNews() {
        // Null when "data" was absent from the payload.
        return mNewsItemDetail;
    }

    /**
     * Sets the news item details.
     *
     * @param aNewsItemDetail News item details.
     */
    @JsonProperty("data")
    public void setNewsItemDetail(final NewsItemDetail aNewsItemDetail) {
        // Jackson binds the "data" object here via the annotation; fields unknown to the class are
        // ignored instead of failing the parse.
        this.mNewsItemDetail = aNewsItemDetail;
    }
}
