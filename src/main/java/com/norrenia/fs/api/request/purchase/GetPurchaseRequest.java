/*
 * Builds a GET request to user/getPurchase whose reply is read as a PurchaseResponse.
 */
package com.norrenia.fs.api.request.purchase;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.purchase.PurchaseResponse;

import org.springframework.http.HttpMethod;

public class GetPurchaseRequest extends ApiRequest<PurchaseResponse> {
    public GetPurchaseRequest() {
        super(PurchaseResponse.class);
        // Every instance sends type=A, and no setter changes it.
        setParam("type", "A");
    }


    @Override
    protected String getMethodUrl() {
        return "user/getPurchase";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.GET;
    }
}
