/*
 * Describes a paged GET to twitter/getTweets for one Twitter id, with the reply read as
 * TweetItemsResponse.
 */
package com.norrenia.fs.api.request.news;

import com.norrenia.fs.api.request.base.PagedApiRequest;
import com.norrenia.fs.api.response.news.TweetItemsResponse;

import org.springframework.http.HttpMethod;

public class GetTweetsRequest extends PagedApiRequest<TweetItemsResponse> {

    public GetTweetsRequest() {
        super(TweetItemsResponse.class);
    }

    public void setTwitterId(String twitterId) {
        // The key is twitterID; paging comes from the inherited setters, and no page size is
        // chosen here.
        setParam("twitterID", twitterId);
    }

    @Override
    protected String getMethodUrl() {
        return "twitter/getTweets";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
