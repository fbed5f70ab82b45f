/*
 * Describes a GET to /news/getPlayerNews for one player, with the reply read as
 * PlayerNewsResponse.
 */
package com.norrenia.fs.api.request.leagues;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.leagues.PlayerNewsResponse;

import org.springframework.http.HttpMethod;

public class GetPlayerNewsRequest extends ApiRequest<PlayerNewsResponse> {

    public GetPlayerNewsRequest() {
        super(PlayerNewsResponse.class);
    }

    public void setPlayerId(int playerId) {
        // The int id is boxed and stored under the key playerID.
        setParam("playerID", playerId);
    }

    @Override
    protected String getMethodUrl() {
        return "/news/getPlayerNews";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
