/*
 * Activity base that sets up in-app billing through IabHelper: setUpInApp creates the helper and
 * starts setup asynchronously, and only when setup succeeds does it query the inventory. The query
 * result reaches processQueryInventoryFinished, which is empty here so subclasses can react by
 * overriding it. mIabHelper stays null until setUpInApp runs, so billing calls must follow it.
 */
package com.norrenia.fs.ui.common;

import android.util.Log;

import com.norrenia.fs.ui.util.iab.IabHelper;
import com.norrenia.fs.ui.util.iab.IabResult;
import com.norrenia.fs.ui.util.iab.Inventory;
import com.norrenia.fs.ui.util.iab.Purchase;

import java.util.List;

public class InAppPurchaseActivity extends BaseActivity {

    private static final String TAG = InAppPurchaseActivity.class.getName();

    /**
     * Protected and non-final, so a subclass can set its own product id before starting a
     * purchase.
     */
    protected String SKU_SUBSCRIPTION = "android.test.purchased";

    protected IabHelper mIabHelper;

    /**
     * Pairs each purchase with the result at the same index; it only logs success or failure and
     * grants nothing itself.
     */
    protected IabHelper.OnConsumeMultiFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> aPurchases, List<IabResult> aResults) {
            for (int i = 0; i < aPurchases.size(); ++i) {
                Purchase purchase = aPurchases.get(i);
                IabResult result = aResults.get(i);
                Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                if (aResults.get(i).isSuccess()) {
                    Log.d(TAG, "Consumption successful. Provisioning.");
                } else {
                    Log.e(TAG, "Error while consuming: " + result);
                }
                Log.d(TAG, "End consumption flow.");
            }
        }
    };

    /**
     * Forwards to an overridable method, so subclasses change behaviour without replacing this
     * listener.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult aIabResult, Inventory aIabInventory) {
            processQueryInventoryFinished(aIabResult, aIabInventory);
        }
    };

    protected void setUpInApp() {
        mIabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mIabHelper.enableDebugLogging(true);
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult aResult) {
                Log.d(TAG, "Setup finished.");
                // On failure the method returns before querying, so processQueryInventoryFinished
                // is never called.
                if (!aResult.isSuccess()) {
                    Log.e(TAG, "Problem setting up in-app billing: " + aResult);
                    return;
                }

                Log.d(TAG, "Setup successful.");
                mIabHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    /**
     * No-op hook; it receives both the result and the inventory, and the inventory may not be
     * usable when the result reports failure.
     */
    protected void processQueryInventoryFinished(IabResult aIabResult, Inventory aIabInventory) {

    }
}
