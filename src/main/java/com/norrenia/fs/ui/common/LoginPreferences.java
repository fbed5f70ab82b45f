/*
 * Static accessors over one private SharedPreferences file holding login token, TTL, email and
 * password, a trial-shown flag kept per calendar year, and a purchase response stored as Jackson
 * JSON text. Every method opens the same file by the same name and mode, so values written by one
 * method are read by the others.
 */
package com.norrenia.fs.ui.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norrenia.fs.api.response.purchase.PurchaseResponse;

import java.io.IOException;
import java.util.Calendar;

public class LoginPreferences {
    private static final String TAG = LoginPreferences.class.getName();

    private static final String LOGIN_PREFERENCES = "login.preferences";
    private static final String PREF_TOKEN = "token";
    private static final String PREF_TTL = "ttl";
    private static final String PREF_EMAIL = "email";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_PURCHASE_RESPONSE = "purchase.response";
    private static final String PREF_SHOWED_TRIAL = "showed.trial";

    /**
     * Removes every key, including the purchase response and all yearly trial flags; commit writes
     * synchronously, unlike the apply used by the setters.
     */
    public static void clear(Context aContext) {
        prefs(aContext).edit().clear().commit();
    }

    public static void setToken(Context aContext, String aToken) {
        // apply updates memory at once and writes to disk in the background, so a following
        // getToken already sees the new value.
        prefs(aContext).edit().putString(PREF_TOKEN, aToken).apply();
    }

    public static void setTTL(Context aContext, long aTTL) {
        prefs(aContext).edit().putLong(PREF_TTL, aTTL).apply();
    }

    public static void setEmail(Context aContext, String aEmail) {
        prefs(aContext).edit().putString(PREF_EMAIL, aEmail).apply();
    }

    public static void setPassword(Context aContext, String aPassword) {
        prefs(aContext).edit().putString(PREF_PASSWORD, aPassword).apply();
    }

    /**
     * Returns null when no token has been stored or after clear.
     */
    public static String getToken(Context aContext) {
        return prefs(aContext).getString(PREF_TOKEN, null);
    }

    public static String getEmail(Context aContext) {
        return prefs(aContext).getString(PREF_EMAIL, null);
    }

    public static String getPassword(Context aContext) {
        return prefs(aContext).getString(PREF_PASSWORD, null);
    }

    public static boolean isShowedTrial(Context aContext) {
        // The key is "showed.trial" followed by the current year in the default time zone, so the
        // flag reads false again once the year changes.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return prefs(aContext).getBoolean(PREF_SHOWED_TRIAL + year, false);
    }

    public static void setShowedTrial(Context aContext, boolean aShowedTrial) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Must build its key the same way as isShowedTrial, or the two would read and write
        // different keys.
        prefs(aContext).edit().putBoolean(PREF_SHOWED_TRIAL + year, aShowedTrial).apply();
    }

    public static void setPurchaseResponse(Context aContext, PurchaseResponse aPurchaseResponse) {
        ObjectMapper mapper = new ObjectMapper();
        String jsonInString;
        try {
            // Serialises the whole response to JSON; on failure it logs and keeps whatever was
            // stored before.
            jsonInString = mapper.writeValueAsString(aPurchaseResponse);
            SharedPreferences pref = aContext.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
            // commit here writes synchronously, so the JSON is on disk when the method returns.
            pref.edit().putString(PREF_PURCHASE_RESPONSE, jsonInString).commit();
        } catch (JsonProcessingException e) {
            Log.e(TAG, "Failed to serialize purchase" , e);
        }
    }

    public static void removePurchaseResponse(Context aContext) {
        SharedPreferences pref = aContext.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
        pref.edit().remove(PREF_PURCHASE_RESPONSE).apply();
    }

    /**
     * Reverses setPurchaseResponse by parsing the stored JSON with Jackson; any IOException while
     * parsing is logged and null is returned.
     */
    public static PurchaseResponse getPurchaseInfo(Context aContext) {
        PurchaseResponse purchaseResponse = null;
        try {
            ObjectMapper mapper = new ObjectMapper();
            SharedPreferences pref = aContext.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
            String jsonString = pref.getString(PREF_PURCHASE_RESPONSE, "");
            purchaseResponse = mapper.readValue(jsonString, PurchaseResponse.class);
        } catch (IOException e) {
            Log.e(TAG, "Failed to serialize purchase" , e);
        }

        return purchaseResponse;
    }

    private static SharedPreferences prefs(Context aContext) {
        return aContext.getSharedPreferences(LOGIN_PREFERENCES, Context.MODE_PRIVATE);
    }
}
