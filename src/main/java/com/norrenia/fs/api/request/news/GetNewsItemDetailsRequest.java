/*
 * Describes a GET to news/getNewsItemDetail for one news item, with the reply read as
 * NewsItemDetailsResponse.
 */
package com.norrenia.fs.api.request.news;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.news.NewsItemDetailsResponse;

import org.springframework.http.HttpMethod;

public class GetNewsItemDetailsRequest extends ApiRequest<NewsItemDetailsResponse> {

    public GetNewsItemDetailsRequest() {
        super(NewsItemDetailsResponse.class);
    }

    public void setNewsId(String newsId) {
        // Stored under newsID; the string id is not parsed or validated.
        setParam("newsID", newsId);
    }

    @Override
    protected String getMethodUrl() {
        return "news/getNewsItemDetail";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
