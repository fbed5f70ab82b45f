/*
 * Describes a POST to /leagues/order that sends an orderList string and expects a plain Response.
 */
package com.norrenia.fs.api.request.leagues;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.base.Response;

import org.springframework.http.HttpMethod;

public class SaveLeaguesOrderRequest extends ApiRequest<Response> {

    public SaveLeaguesOrderRequest() {
        super(Response.class);
    }

    public void setOrderList(String orderList) {
        // The list comes in already encoded as one string; nothing here formats or checks it.
        setParam("orderList", orderList);
    }

    @Override
    protected String getMethodUrl() {
        return "/leagues/order";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
