/*
 * Sends a GET request to mfl/getMyLeagues with the email given through setEmail, and reads the
 * reply as an MflGetLeaguesResponse.
 */
package com.norrenia.fs.api.request.register;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.register.MflGetLeaguesResponse;

import org.springframework.http.HttpMethod;

public class MflGetLeaguesRequest extends ApiRequest<MflGetLeaguesResponse> {
    public MflGetLeaguesRequest() {
        super(MflGetLeaguesResponse.class);
    }

    /**
     * Without this call the request carries no email parameter.
     */
    public void setEmail(String aEmail) {
        setParam("email", aEmail);
    }

    @Override
    protected String getMethodUrl() {
        return "mfl/getMyLeagues";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
