/*
 * Describes a paged GET to news/getNewsItems for one feed; getPageSize reports 20 and
 * getPageNumber reports 0 until they are set.
 */
package com.norrenia.fs.api.request.news;

import com.norrenia.fs.api.request.base.PagedApiRequest;
import com.norrenia.fs.api.response.news.NewsItemsResponse;

import org.springframework.http.HttpMethod;

public class GetNewsItemsRequest extends PagedApiRequest<NewsItemsResponse> {

    public GetNewsItemsRequest() {
        super(NewsItemsResponse.class);
    }

    public void setFeedId(String feedId) {
        // The feed filter goes under the key feedID.
        setParam("feedID", feedId);
    }

    @Override
    protected String getMethodUrl() {
        return "news/getNewsItems";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
