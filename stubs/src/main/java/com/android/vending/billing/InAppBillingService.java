/*
 * Stand-in for the Google Play in-app billing service (the Play Store app's IInAppBillingService
 * implementation that IabHelper binds to). There is no Play Store under the host, so this local
 * object answers in its place.
 *
 * It answers UNPAID: billing is supported, nothing is owned, and every purchase ends unbought
 * (the purchase screen's result is "user cancelled"). Only test code may switch it to paid with
 * setPaidForTests(true); no app code, setting, intent or property reaches that switch. When paid,
 * a purchase completes and the item is owned until consumed; purchases are signed (SHA1withRSA)
 * with a key pair made in this process, whose public key tests can read with
 * getPublicKeyForTests(). The app's placeholder key never verifies these signatures.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService implements IInAppBillingService {

    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ERROR = 6;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final String TYPE_INAPP = "inapp";

    private static final InAppBillingService sInstance = new InAppBillingService();

    private static boolean sPaid = false;

    private static KeyPair sKeyPair;

    /** Owned items by purchase token: [sku, purchase data, signature]. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

    private InAppBillingService() {
    }

    /**
     * The service instance of this process (stands in for binding to the Play billing service).
     */
    public static IInAppBillingService get(Context aContext) {
        return sInstance;
    }

    /**
     * TEST ONLY. Switches the stand-in between unpaid (the default: nothing owned, purchases end
     * unbought) and paid (purchases complete). Switching back to unpaid drops every owned item.
     * Nothing in the app or the stand-ins calls this.
     */
    public static void setPaidForTests(boolean aPaid) {
        synchronized (sInstance) {
            sPaid = aPaid;
            if (!aPaid) {
                sInstance.mOwned.clear();
            }
        }
    }

    /**
     * TEST ONLY. The base64 X.509 public key that verifies the signatures this stand-in gives
     * when paid.
     */
    public static String getPublicKeyForTests() {
        synchronized (sInstance) {
            return Base64.encodeToString(keyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        }
    }

    @Override
    public synchronized int isBillingSupported(int aApiVersion, String aPackageName, String aType) {
        return aApiVersion >= 3 && TYPE_INAPP.equals(aType) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getPurchases(int aApiVersion, String aPackageName, String aType) {
        Bundle bundle = new Bundle();
        int supported = isBillingSupported(aApiVersion, aPackageName, aType);
        if (supported != RESULT_OK) {
            bundle.putInt("RESPONSE_CODE", supported);
            return bundle;
        }
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        if (sPaid) {
            for (String[] owned : mOwned.values()) {
                data.add(owned[1]);
                signatures.add(owned[2]);
            }
        }
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized Bundle runBuyFlow(int aApiVersion, String aPackageName, String aSku, String aType,
            String aDeveloperPayload) {
        Bundle bundle = new Bundle();
        int supported = isBillingSupported(aApiVersion, aPackageName, aType);
        if (supported != RESULT_OK) {
            bundle.putInt("RESPONSE_CODE", supported);
            return bundle;
        }
        for (String[] owned : mOwned.values()) {
            if (owned[0].equals(aSku)) {
                bundle.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                return bundle;
            }
        }
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        Intent data = new Intent();
        if (!sPaid) {
            // The purchase screen is left without buying.
            data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            bundle.putInt("RESULT_CODE", Activity.RESULT_CANCELED);
            bundle.putParcelable("RESULT_DATA", data);
            return bundle;
        }
        try {
            String token = UUID.randomUUID().toString();
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "standin." + token);
            purchase.put("packageName", aPackageName);
            purchase.put("productId", aSku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", aDeveloperPayload);
            purchase.put("purchaseToken", token);
            String json = purchase.toString();
            String signature = sign(json);
            mOwned.put(token, new String[] { aSku, json, signature });
            data.putExtra("RESPONSE_CODE", RESULT_OK);
            data.putExtra("INAPP_PURCHASE_DATA", json);
            data.putExtra("INAPP_DATA_SIGNATURE", signature);
            bundle.putInt("RESULT_CODE", Activity.RESULT_OK);
        } catch (JSONException | GeneralSecurityException e) {
            data.putExtra("RESPONSE_CODE", RESULT_ERROR);
            bundle.putInt("RESULT_CODE", Activity.RESULT_OK);
        }
        bundle.putParcelable("RESULT_DATA", data);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int aApiVersion, String aPackageName, String aPurchaseToken) {
        if (aApiVersion < 3) {
            return RESULT_BILLING_UNAVAILABLE;
        }
        return mOwned.remove(aPurchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    private static String sign(String aData) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keyPair().getPrivate());
        signature.update(aData.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private static KeyPair keyPair() {
        if (sKeyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                sKeyPair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("RSA is not available", e);
            }
        }
        return sKeyPair;
    }
}
