/*
 * Builds a POST request to mfl/import that carries an email, a leagueID and a password, and reads
 * the reply as an ImportLeagueResponse. Each setter adds one parameter and the constructor adds
 * none, so any value left unset is not placed on the request.
 */
package com.norrenia.fs.api.request.register;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.register.ImportLeagueResponse;

import org.springframework.http.HttpMethod;

public class MflImportRequest extends ApiRequest<ImportLeagueResponse> {

    public MflImportRequest() {
        super(ImportLeagueResponse.class);
    }

    public void setEmail(String aEmail) {
        setParam("email", aEmail);
    }

    /**
     * Sent under the key leagueID, with a capital ID.
     */
    public void setLeagueID(String aLeagueID) {
        setParam("leagueID", aLeagueID);
    }

    public void setPassword(String aPassword) {
        setParam("password", aPassword);
    }

    @Override
    protected String getMethodUrl() {
        return "mfl/import";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
