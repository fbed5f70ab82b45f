/*
 * Describes a GET to news/getNewsSettings with no parameters; its reply shares ListFeedsResponse
 * with GetNewsFeedsRequest, so both are parsed the same way.
 */
package com.norrenia.fs.api.request.news;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.news.ListFeedsResponse;

import org.springframework.http.HttpMethod;

public class GetNewsSettingsRequest extends ApiRequest<ListFeedsResponse> {

    public GetNewsSettingsRequest() {
        super(ListFeedsResponse.class);
    }

    @Override
    protected String getMethodUrl() {
        return "news/getNewsSettings";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
