/*
 * Describes a GET to twitter/getTwitterSettings with no parameters; the reply is read as
 * ListTwitterFeedsResponse, the same reply type GetTwitterFeedsRequest uses.
 */
package com.norrenia.fs.api.request.news;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.news.ListTwitterFeedsResponse;

import org.springframework.http.HttpMethod;

public class GetTwitterSettingsRequest extends ApiRequest<ListTwitterFeedsResponse> {

    public GetTwitterSettingsRequest() {
        super(ListTwitterFeedsResponse.class);
    }

    @Override
    protected String getMethodUrl() {
        return "twitter/getTwitterSettings";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
