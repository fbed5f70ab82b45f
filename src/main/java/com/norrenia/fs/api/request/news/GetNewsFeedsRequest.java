/*
 * Describes a GET to news/getNewsFeeds with no parameters; the reply is read as ListFeedsResponse,
 * the same type GetNewsSettingsRequest uses.
 */
package com.norrenia.fs.api.request.news;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.news.ListFeedsResponse;

import org.springframework.http.HttpMethod;

public class GetNewsFeedsRequest extends ApiRequest<ListFeedsResponse> {

    public GetNewsFeedsRequest() {
        super(ListFeedsResponse.class);
    }

    @Override
    protected String getMethodUrl() {
        return "news/getNewsFeeds";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
