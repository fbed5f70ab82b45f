package com.norrenia.fs.api.response.news;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.norrenia.fs.api.pojo.News;
import com.norrenia.fs.api.response.base.Response;

import java.util.List;

/**
 * The Class ListNewsResponse used to map the server response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListNewsResponse extends Response {

    // ********************************************************************************************
    // Class fields
    // ********************************************************************************************

    /**
     * List of News objects.
     */
    private List<News> mNews;

    // ********************************************************************************************

    /**
     * Gets the news list.
     *
     * @return List of news.
     */
    public List<News> getNews() {
        // Null if "data" was absent; an empty array gives an empty list. The list is returned as
        // is, so changes made by the caller are visible here.
        return mNews;
    }

    // ********************************************************************************************

    /**
     * Sets the news list.
     *
     * @param aNews The news list.
     */
    @JsonProperty("data")
    public void setNews(final List<News> aNews) {
        // Jackson maps the "data" key here by annotation, not by method name; unknown sibling keys
        // are skipped because of the class-level ignoreUnknown.
        this.mNews = aNews;
    }
}
