/*
 * Describes a POST to twitter/saveTwitterSettings that carries a single ids string and expects a
 * plain Response.
 */
package com.norrenia.fs.api.request.news;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.base.Response;

import org.springframework.http.HttpMethod;

public class SaveTwitterSettingsRequest extends ApiRequest<Response> {

    public SaveTwitterSettingsRequest() {
        super(Response.class);
    }

    public void setIds(String ids) {
        // The key is spelled IDs in upper case, and the string is stored as given.
        setParam("IDs", ids);
    }

    @Override
    protected String getMethodUrl() {
        return "twitter/saveTwitterSettings";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
