/*
 * Builds a POST request to user/saveGcmRegistrationId that carries a single gcmRegistrationId
 * parameter, and reads the reply as a plain base Response.
 */
package com.norrenia.fs.api.request.notification;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.base.Response;

import org.springframework.http.HttpMethod;

public class SaveGcmRegistrationIdRequest extends ApiRequest<Response> {
    public SaveGcmRegistrationIdRequest() {
        super(Response.class);
    }

    /**
     * Call this before the request is sent, because this is the only place the parameter is added.
     */
    public void setGcmRegistrationId(String aGcmRegistrationId) {
        // A null id leaves the parameter out of the request.
        setParam("gcmRegistrationId", aGcmRegistrationId);
    }

    @Override
    protected String getMethodUrl() {
        return "user/saveGcmRegistrationId";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
