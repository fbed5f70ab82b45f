/*
 * Describes a GET to /match for a single match, with the reply read as MatchDetailResponse.
 */
package com.norrenia.fs.api.request.leagues;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.leagues.MatchDetailResponse;

import org.springframework.http.HttpMethod;

public class GetMatchDetailRequest extends ApiRequest<MatchDetailResponse> {

    public GetMatchDetailRequest() {
        super(MatchDetailResponse.class);
    }

    public void setMatchId(String matchId) {
        // The key is spelled matchID, which differs in case from the setter's name; the id is
        // stored as given.
        setParam("matchID", matchId);
    }

    @Override
    protected String getMethodUrl() {
        return "/match";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
