package com.norrenia.fs.ui.util.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the in-app billing service (API version 3) for one-time ("inapp") items: setup,
 * inventory, purchase and consumption. Every purchase the service reports is checked against the
 * app's base64 RSA public key; a purchase whose signature does not verify is never reported as a
 * success. Listeners are called on the main thread. Only one async operation (inventory,
 * consumption or a purchase flow) runs at a time.
 */
public class IabHelper {

    private static final String TAG = IabHelper.class.getName();

    // Response codes of the billing service.
    static final int BILLING_RESPONSE_RESULT_OK = 0;

    // The helper's own result codes.
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_MISSING_TOKEN = -1007;
    static final int IABHELPER_NOT_SET_UP = -1008;
    static final int IABHELPER_ASYNC_IN_PROGRESS = -1009;

    private static final int API_VERSION = 3;

    private static final String ITEM_TYPE_INAPP = "inapp";

    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String RESPONSE_BUY_RESULT_CODE = "RESULT_CODE";
    private static final String RESPONSE_BUY_RESULT_DATA = "RESULT_DATA";

    private final Context mContext;

    private final String mSignatureBase64;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private IInAppBillingService mService;

    private boolean mSetupDone = false;

    private boolean mDebugLog = false;

    /** Name of the running async operation, or null. */
    private String mAsyncOperation;

    private int mRequestCode;

    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param aContext any context of the app
     * @param aBase64PublicKey the app's base64 (X.509) RSA public key from the Play console, which
     *            verifies purchase signatures
     */
    public IabHelper(Context aContext, String aBase64PublicKey) {
        mContext = aContext.getApplicationContext();
        mSignatureBase64 = aBase64PublicKey;
    }

    public void enableDebugLogging(boolean aEnable) {
        mDebugLog = aEnable;
    }

    /**
     * Connects to the billing service and checks that it supports in-app items. The listener is
     * told on the main thread.
     */
    public void startSetup(final OnIabSetupFinishedListener aListener) {
        logDebug("Starting in-app billing setup.");
        // On a device the helper binds to the Play Store's billing service and goes on when it
        // connects; under the host the stand-in is a local object.
        mService = InAppBillingService.get(mContext);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                IabResult result;
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    mSetupDone = true;
                    result = new IabResult(response, "Setup successful.");
                } else {
                    result = new IabResult(response, "Billing v3 is not supported for in-app items.");
                }
                logDebug("Setup finished: " + result);
                if (aListener != null) {
                    aListener.onIabSetupFinished(result);
                }
            }
        });
    }

    /**
     * @return true while an inventory query, a consumption or a purchase flow is running
     */
    public boolean isAsyncInProgress() {
        return mAsyncOperation != null;
    }

    /**
     * Reads the owned items off the main thread and tells the listener on the main thread. The
     * inventory is null when the query fails, including when any owned item's signature does not
     * verify.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener aListener) {
        IabResult refused = startAsync("refresh inventory");
        if (refused != null) {
            aListener.onQueryInventoryFinished(refused, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                final IabResult result = queryPurchases(inventory);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        endAsync();
                        aListener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes the purchases off the main thread and tells the listener, on the main thread, one
     * result per purchase (same order).
     */
    public void consumeAsync(List<Purchase> aPurchases, final OnConsumeMultiFinishedListener aListener) {
        final List<Purchase> purchases = new ArrayList<Purchase>(aPurchases);
        IabResult refused = startAsync("consume");
        if (refused != null) {
            List<IabResult> results = new ArrayList<IabResult>();
            for (int i = 0; i < purchases.size(); i++) {
                results.add(refused);
            }
            aListener.onConsumeMultiFinished(purchases, results);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        endAsync();
                        aListener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts buying an item. The outcome arrives through {@link #handleActivityResult}, which
     * then tells the listener: success only with a purchase whose signature verifies against the
     * app's key.
     *
     * @param aActivity the activity that receives the purchase screen's result
     * @param aSku the item
     * @param aRequestCode request code of the purchase screen's result
     * @param aListener told the outcome
     * @param aPayload developer payload, returned in the purchase
     */
    public void launchPurchaseFlow(Activity aActivity, String aSku, int aRequestCode,
            OnIabPurchaseFinishedListener aListener, String aPayload) {
        IabResult refused = startAsync("launchPurchaseFlow");
        if (refused != null) {
            aListener.onIabPurchaseFinished(refused, null);
            return;
        }
        logDebug("Launching purchase flow for " + aSku);
        Bundle buy = mService.runBuyFlow(API_VERSION, mContext.getPackageName(), aSku, ITEM_TYPE_INAPP, aPayload);
        int response = getResponseCode(buy);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            endAsync();
            aListener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + aSku), null);
            return;
        }
        mRequestCode = aRequestCode;
        mPurchaseListener = aListener;
        // On a device the activity starts Play's purchase screen for a result, and that result
        // comes back through the activity's onActivityResult to handleActivityResult. The
        // stand-in service gives the screen's result at once; it takes the same way into
        // handleActivityResult, later on the main thread.
        final int resultCode = buy.getInt(RESPONSE_BUY_RESULT_CODE);
        final Intent data = buy.getParcelable(RESPONSE_BUY_RESULT_DATA);
        final int requestCode = aRequestCode;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /**
     * Handles the purchase screen's result.
     *
     * @return true if the result belonged to the running purchase flow (and was handled), false
     *         if the caller should handle it
     */
    public boolean handleActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        if (aRequestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        endAsync();

        IabResult result;
        Purchase purchase = null;
        if (aResultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (aData == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
        } else if (aResultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase result code " + aResultCode);
        } else {
            int response = getResponseCode(aData.getExtras());
            String purchaseData = aData.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = aData.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (purchaseData == null || signature == null) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase data or signature missing.");
            } else {
                try {
                    purchase = new Purchase(purchaseData, signature);
                    if (verifyPurchase(purchaseData, signature)) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } else {
                        result = new IabResult(IABHELPER_VERIFICATION_FAILED,
                                "Signature verification failed for sku " + purchase.getSku());
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Failed to parse purchase data.", e);
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        logDebug("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Runs on a worker thread. */
    private IabResult queryPurchases(Inventory aInventory) {
        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
        int response = getResponseCode(owned);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Error refreshing inventory (querying owned items).");
        }
        ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
        if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Bad owned-items response.");
        }
        boolean verificationFailed = false;
        for (int i = 0; i < dataList.size(); i++) {
            String data = dataList.get(i);
            String signature = signatureList.get(i);
            if (!verifyPurchase(data, signature)) {
                Log.w(TAG, "Owned item with a signature that does not verify: " + data);
                verificationFailed = true;
                continue;
            }
            try {
                aInventory.addPurchase(new Purchase(data, signature));
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse owned item.", e);
                return new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse owned item.");
            }
        }
        if (verificationFailed) {
            return new IabResult(IABHELPER_VERIFICATION_FAILED, "Owned items failed signature verification.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** Runs on a worker thread. */
    private IabResult consume(Purchase aPurchase) {
        String token = aPurchase.getToken();
        if (TextUtils.isEmpty(token)) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "Purchase has no token: " + aPurchase.getSku());
        }
        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            return new IabResult(response, "Successful consume of sku " + aPurchase.getSku());
        }
        return new IabResult(response, "Error consuming sku " + aPurchase.getSku());
    }

    /**
     * Checks that the signature is the app key's SHA1withRSA signature of the purchase data. An
     * empty, malformed or non-matching key or signature never verifies.
     */
    private boolean verifyPurchase(String aSignedData, String aSignature) {
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(aSignedData) || TextUtils.isEmpty(aSignature)) {
            Log.e(TAG, "Purchase verification failed: missing key, data or signature.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(aSignedData.getBytes(Charset.forName("UTF-8")));
            return verifier.verify(Base64.decode(aSignature, Base64.DEFAULT));
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "Purchase verification failed.", e);
            return false;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Purchase verification failed: bad base64 key or signature.", e);
            return false;
        }
    }

    /**
     * @return null if the operation may start (it is then the running one), otherwise the
     *         failure to report
     */
    private IabResult startAsync(String aOperation) {
        if (!mSetupDone) {
            return new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up; can't " + aOperation);
        }
        if (mAsyncOperation != null) {
            return new IabResult(IABHELPER_ASYNC_IN_PROGRESS,
                    "Can't " + aOperation + " while " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = aOperation;
        logDebug("Starting async operation: " + aOperation);
        return null;
    }

    private void endAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = null;
    }

    private static int getResponseCode(Bundle aBundle) {
        if (aBundle == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object code = aBundle.get(RESPONSE_CODE);
        if (code == null) {
            // The service leaves the code out when it is OK.
            return BILLING_RESPONSE_RESULT_OK;
        }
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    private void logDebug(String aMessage) {
        if (mDebugLog) {
            Log.d(TAG, aMessage);
        }
    }

    /** Told when setup ends. */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult aResult);
    }

    /** Told when an inventory query ends; the inventory is null on failure. */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult aResult, Inventory aInventory);
    }

    /** Told when a consumption of several purchases ends, with one result per purchase. */
    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> aPurchases, List<IabResult> aResults);
    }

    /** Told when a purchase flow ends; the purchase is null when nothing was bought. */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult aResult, Purchase aPurchase);
    }
}
