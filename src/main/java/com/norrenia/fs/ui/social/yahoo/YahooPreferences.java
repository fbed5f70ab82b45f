package com.norrenia.fs.ui.social.yahoo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Yahoo preferences handler.
 *
 */
public class YahooPreferences {

    private static final String YAHOO_PREFERENCES = "yahoo.preferences";

    /**
     * This preference is used to store request token for Yahoo login
     */
    private static final String PREF_REQUEST_TOKEN = "pref.request.token";

    /**
     * This preference is used to store request secret for Yahoo login
     */
    private static final String PREF_REQUEST_SECRET = "pref.request.secret";

    /**
     * This preference is used to store access token for Yahoo login
     */
    private static final String PREF_ACCESS_TOKEN = "pref.access.token";

    /**
     * This preference is used to store access secret for Yahoo login
     */
    private static final String PREF_ACCESS_SECRET = "pref.access.secret";

    /**
     * This preference is used to store session handler for Yahoo login
     */
    private static final String PREF_SESSION_HANDLER = "pref.session.handler";

    /**
     * This preference is used to store guid for Yahoo login
     */
    private static final String PREF_GUID = "pref.guid";

    /**
     * This preference is used to store the user's email address for Yahoo
     */
    private static final String PREF_EMAIL = "pref.email";

    public static void clear(Context aContext) {
        prefs(aContext).edit().clear().apply();
    }

    public static String getRequestToken(Context aContext) {
        return prefs(aContext).getString(PREF_REQUEST_TOKEN, null);
    }

    public static void setRequestToken(Context aContext, String aToken) {
        prefs(aContext).edit().putString(PREF_REQUEST_TOKEN, aToken).apply();
    }

    public static String getRequestSecret(Context aContext) {
        return prefs(aContext).getString(PREF_REQUEST_SECRET, null);
    }

    public static void setRequestSecret(Context aContext, String aSecret) {
        prefs(aContext).edit().putString(PREF_REQUEST_SECRET, aSecret).apply();
    }

    public static String getAccessToken(Context aContext) {
        return prefs(aContext).getString(PREF_ACCESS_TOKEN, null);
    }

    public static void setAccessToken(Context aContext, String aToken) {
        prefs(aContext).edit().putString(PREF_ACCESS_TOKEN, aToken).apply();
    }

    public static String getAccessSecret(Context aContext) {
        return prefs(aContext).getString(PREF_ACCESS_SECRET, null);
    }

    public static void setAccessSecret(Context aContext, String aSecret) {
        prefs(aContext).edit().putString(PREF_ACCESS_SECRET, aSecret).apply();
    }

    public static String getSessionHandler(Context aContext) {
        return prefs(aContext).getString(PREF_SESSION_HANDLER, null);
    }

    public static void setSessionHandler(Context aContext, String aSessionHandler) {
        prefs(aContext).edit().putString(PREF_SESSION_HANDLER, aSessionHandler).apply();
    }

    public static String getGuid(Context aContext) {
        return prefs(aContext).getString(PREF_GUID, null);
    }

    public static void setGuid(Context aContext, String aGuid) {
        prefs(aContext).edit().putString(PREF_GUID, aGuid).apply();
    }

    public static String getEmail(Context aContext) {
        return prefs(aContext).getString(PREF_EMAIL, null);
    }

    public static void setEmail(Context aContext, String aEmail) {
        prefs(aContext).edit().putString(PREF_EMAIL, aEmail).apply();
    }

    private static SharedPreferences prefs(Context aContext) {
        return aContext.getSharedPreferences(YAHOO_PREFERENCES, Context.MODE_PRIVATE);
    }
}
