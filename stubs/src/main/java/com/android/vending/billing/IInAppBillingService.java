/*
 * Stand-in for com.android.vending.billing.IInAppBillingService, the AIDL interface of the Google
 * Play in-app billing service (API version 3) that the app's IabHelper talks to. Only the calls
 * IabHelper makes are here. There is no Play Store under the host, so the service is a local
 * object (InAppBillingService) obtained directly rather than bound, and the purchase screen that
 * Play would show is replaced by runBuyFlow, which returns what that screen would have returned.
 */
package com.android.vending.billing;

import android.os.Bundle;

public interface IInAppBillingService {

    /**
     * @return a billing response code: 0 when the given API version and item type are supported
     */
    int isBillingSupported(int aApiVersion, String aPackageName, String aType);

    /**
     * Owned items of the given type. The bundle holds RESPONSE_CODE and, on success, the string
     * lists INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST (index-aligned).
     */
    Bundle getPurchases(int aApiVersion, String aPackageName, String aType);

    /**
     * Runs the purchase of one item. Where Play would return a buy intent for its purchase screen,
     * this returns RESPONSE_CODE (did the service accept the request) and the screen's outcome:
     * RESULT_CODE (an Activity result code) and RESULT_DATA (the result Intent, carrying
     * RESPONSE_CODE and, for a completed purchase, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE).
     */
    Bundle runBuyFlow(int aApiVersion, String aPackageName, String aSku, String aType, String aDeveloperPayload);

    /**
     * Consumes an owned item so it can be bought again.
     *
     * @return a billing response code: 0 when consumed
     */
    int consumePurchase(int aApiVersion, String aPackageName, String aPurchaseToken);
}
