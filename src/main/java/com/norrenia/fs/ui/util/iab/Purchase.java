package com.norrenia.fs.ui.util.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the billing service reports it: the signed purchase JSON and its
 * signature.
 */
public class Purchase {

    private final String mOriginalJson;

    private final String mSignature;

    private final String mSku;

    private final String mToken;

    private final String mDeveloperPayload;

    Purchase(String aPurchaseJson, String aSignature) throws JSONException {
        JSONObject json = new JSONObject(aPurchaseJson);
        mOriginalJson = aPurchaseJson;
        mSignature = aSignature;
        mSku = json.getString("productId");
        mToken = json.optString("purchaseToken");
        mDeveloperPayload = json.optString("developerPayload");
    }

    /** The base64 signature of the purchase JSON. */
    public String getSignature() {
        return mSignature;
    }

    /** The purchase JSON exactly as signed. */
    public String getOriginalJson() {
        return mOriginalJson;
    }

    /** The payload given to launchPurchaseFlow. */
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    String getSku() {
        return mSku;
    }

    String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
