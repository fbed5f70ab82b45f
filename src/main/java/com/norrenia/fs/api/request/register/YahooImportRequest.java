/*
 * Builds a POST request to yahoo/import from an access token, a token secret, a session handle and
 * an email. It extends the base parse to fill YahooImportResponse with league counts. After the
 * base parse, the raw body is parsed again as JSON to read its data object: a count field there
 * takes precedence, and otherwise the lengths of the two league arrays are used.
 */
package com.norrenia.fs.api.request.register;

import com.norrenia.fs.api.request.base.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpMethod;

public class YahooImportRequest extends ApiRequest<YahooImportResponse> {
    public YahooImportRequest() {
        super(YahooImportResponse.class);
    }

    public void setAccessToken(String aAccessToken) {
        setParam("access_token", aAccessToken);
    }

    public void setAccessTokenSecret(String aAccessTokenSecret) {
        setParam("access_token_secret", aAccessTokenSecret);
    }

    public void setSessionHandle(String aSessionHandle) {
        setParam("session_handle", aSessionHandle);
    }

    public void setEmail(String aEmail) {
        setParam("email", aEmail);
    }

    @Override
    protected String getMethodUrl() {
        return "yahoo/import";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    protected YahooImportResponse parse(String aResponseBody) throws JSONException {
        // The base parse builds the response object, and the counts below are added onto it.
        YahooImportResponse response = super.parse(aResponseBody);

        // optJSONObject yields null when data is missing or is not an object; the response then
        // keeps only what the base parse set.
        JSONObject data = new JSONObject(aResponseBody).optJSONObject("data");
        if (data != null) {
            // The server sends either a plain success count or the lists of imported and failed leagues
            if (data.has("count")) {
                // optInt gives 0 when count is not a number; the failed count is not set in this
                // branch.
                response.setSuccessLeagues(data.optInt("count"));
            } else {
                // For example, data {successLeagues:[a,b], failLeagues:[c]} yields 2 successes and
                // 1 failure.
                JSONArray successLeagues = data.optJSONArray("successLeagues");
                response.setSuccessLeagues(successLeagues.length());
                JSONArray failLeagues = data.optJSONArray("failLeagues");
                response.setFailedLeagues(failLeagues.length());
            }
        }

        return response;
    }

}
