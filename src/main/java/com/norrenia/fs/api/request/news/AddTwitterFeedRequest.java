/*
 * Describes a POST to twitter/addFeed for one Twitter username, with the reply read as
 * AddTwitterFeedResponse.
 */
package com.norrenia.fs.api.request.news;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.news.AddTwitterFeedResponse;

import org.springframework.http.HttpMethod;

public class AddTwitterFeedRequest extends ApiRequest<AddTwitterFeedResponse> {

    public AddTwitterFeedRequest() {
        super(AddTwitterFeedResponse.class);
    }

    public void setUsername(String username) {
        // The username is stored unchanged, so any leading @ or surrounding whitespace is kept.
        setParam("username", username);
    }

    @Override
    protected String getMethodUrl() {
        return "twitter/addFeed";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
