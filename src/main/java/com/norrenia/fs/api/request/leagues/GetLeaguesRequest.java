/*
 * Describes a GET to /leagues with no parameters; the LeaguesResponse class handed to the base
 * constructor sets the type the reply is read into.
 */
package com.norrenia.fs.api.request.leagues;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.leagues.LeaguesResponse;

import org.springframework.http.HttpMethod;

public class GetLeaguesRequest extends ApiRequest<LeaguesResponse> {

    public GetLeaguesRequest() {
        super(LeaguesResponse.class);
    }

    @Override
    protected String getMethodUrl() {
        return "/leagues";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
