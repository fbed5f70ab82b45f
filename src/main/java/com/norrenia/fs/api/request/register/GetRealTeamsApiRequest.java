/*
 * Sends a parameterless GET request to realteams/getRealTeams and reads the reply as a
 * GetRealTeamsResponse; the path, method and reply type are all this class adds to ApiRequest.
 */
package com.norrenia.fs.api.request.register;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.register.GetRealTeamsResponse;

import org.springframework.http.HttpMethod;

public class GetRealTeamsApiRequest extends ApiRequest<GetRealTeamsResponse> {

    public GetRealTeamsApiRequest() {
        super(GetRealTeamsResponse.class);
    }

    @Override
    protected String getMethodUrl() {
        return "realteams/getRealTeams";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
