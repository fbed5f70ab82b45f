/*
 * Describes a POST to news/saveNewsSettings that carries newsIDs and expects a plain Response.
 */
package com.norrenia.fs.api.request.news;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.base.Response;

import org.springframework.http.HttpMethod;

public class SaveNewsSettingsRequest extends ApiRequest<Response> {

    public SaveNewsSettingsRequest() {
        super(Response.class);
    }

    public void setNewsIds(String newsIds) {
        // Takes the ids already joined into one string and stores them under newsIDs.
        setParam("newsIDs", newsIds);
    }

    @Override
    protected String getMethodUrl() {
        return "news/saveNewsSettings";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
