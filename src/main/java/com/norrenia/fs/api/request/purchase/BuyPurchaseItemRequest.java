/*
 * Builds a POST request to user/buyMarketPurchaseItem for buying a market item. It sends the item
 * id together with the data signature, signature and public key strings exactly as the caller sets
 * them.
 */
package com.norrenia.fs.api.request.purchase;

import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.base.Response;

import org.springframework.http.HttpMethod;

public class BuyPurchaseItemRequest extends ApiRequest<Response> {
    public BuyPurchaseItemRequest() {
        super(Response.class);
    }

    /**
     * Sent under the key itemID, with a capital ID.
     */
    public void setItemId(int aItemId) {
        setParam("itemID", aItemId);
    }

    public void setDataSignature(String aDataSignature) {
        setParam("dataSignature", aDataSignature);
    }

    public void setSignature(String aSignature) {
        setParam("signature", aSignature);
    }

    public void setPublicKey(String aPublicKey) {
        setParam("publicKey", aPublicKey);
    }

    @Override
    protected String getMethodUrl() {
        return "user/buyMarketPurchaseItem";
    }

    @Override
    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }
}
