/*
 * Describes a GET to twitter/getTwitterFeeds with no parameters; the reply is read as
 * ListTwitterFeedsResponse, the same reply type GetTwitterSettingsRequest uses.
 */
package com.norrenia.fs.api.request.news;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.news.ListTwitterFeedsResponse;

import org.springframework.http.HttpMethod;

public class GetTwitterFeedsRequest extends ApiRequest<ListTwitterFeedsResponse> {

    public GetTwitterFeedsRequest() {
        super(ListTwitterFeedsResponse.class);
    }

    @Override
    protected String getMethodUrl() {
        return "twitter/getTwitterFeeds";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
