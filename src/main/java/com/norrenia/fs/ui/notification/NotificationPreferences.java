package com.norrenia.fs.ui.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.sql.Timestamp;

/**
 * Holds the GCM registration ID and notification badge counts.
 *
 *         TODO: refactor the shared prefs since this keeps being re-used
 *
 */
public class NotificationPreferences {
    private static final String TAG = NotificationPreferences.class.getName();

    /**
     * Registration ID
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    /**
     * Version of the app corresponding to the registration ID in the shared prefs.
     */
    public static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Amount of time after which the registration ID is considered expired
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 60 * 60 * 24 * 7; //1 week

    /**
     * Base preferences name
     */
    private static final String NOTIFICATION_PREFERENCES = "nontification.preferences";
    /**
     * Time at which the stored registration ID expires.
     */
    public static final String PROPERTY_ON_SERVER_EXPIRATION_TIME =
        "onServerExpirationTimeMs";

    /**
     * The current badge count for this user.
     */
    public static final String PROPERTY_BADGE_COUNT = "badge_count";

    /**
     * The current deal badge count for this user.
     */
    public static final String PROPERTY_DEAL_BADGE_COUNT = "deal_count";

    /**
     * The current PoPP badge count for this user.
     */
    public static final String PROPERTY_POPP_BADGE_COUNT = "popps_count";

    /**
     * Gets the current registration ID for application on GCM service, if there
     * is one.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID, the app version changed or the registration expired.
     */
    public static String getRegistrationId(Context aContext) {
        final SharedPreferences prefs = prefs(aContext);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // An empty string means "not registered" to callers, so registering again is needed.
        if (registrationId.length() == 0) {
            Log.v(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, the registration id is not used
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
            Integer.MIN_VALUE);
        int currentVersion = getAppVersion(aContext);

        // The ID is treated as unusable after an app update or after one week, so callers register
        // again.
        if ((registeredVersion != currentVersion) || isRegistrationExpired(aContext)) {
            Log.v(TAG, "App version changed or registration expired.");
            return "";
        }
        return registrationId;
    }

    /**
     * Checks if the registration has expired.
     *
     * @return true if the registration has expired.
     */
    private static boolean isRegistrationExpired(Context aContext) {
        final SharedPreferences prefs = prefs(aContext);
        // checks if the information is not stale
        long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
        return System.currentTimeMillis() > expirationTime;
    }

    /**
     * Stores the registration ID and app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param aRegId registration ID
     */
    public static void setRegistrationId(Context aContext, String aRegId) {
        final SharedPreferences prefs = prefs(aContext);
        int appVersion = getAppVersion(aContext);
        Log.v(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, aRegId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        long expirationTime = System.currentTimeMillis() +
            REGISTRATION_EXPIRY_TIME_MS;

        Log.v(TAG, "Setting registration expiry time to " +
            new Timestamp(expirationTime));
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
        // commit() writes synchronously; this runs on the service's worker thread.
        editor.commit();
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package always exists, so this is treated as unreachable and rethrown
            // unchecked.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Retrieves the number of app icon badges for the given account from {@code SharedPreferences}.
     *
     * @param aContext Content in which to check state
     * @return The number of current notification badge (deal) count for the app
     */
    public static int getDealBadgeCount(Context aContext) {
        return prefs(aContext).getInt(PROPERTY_DEAL_BADGE_COUNT, 0);
    }

    /**
     * Retrieves the number of app icon badges for the given account from {@code SharedPreferences}.
     *
     * @param aContext Content in which to check state
     * @return The number of current notification badge (popp) count for the app
     */
    public static int getPoppBadgeCount(Context aContext) {
        return prefs(aContext).getInt(PROPERTY_POPP_BADGE_COUNT, 0);
    }

    /**
     * Sets the badge count.
     *
     * @param aContext Content in which to check state
     * @param aBadgeCount The current number of badges displaying on the app icon
     */
    public static void setDealBadgeCount(Context aContext, int aBadgeCount) {
        // apply() writes asynchronously, so a read straight afterwards from another process may
        // still see the old count.
        prefs(aContext).edit().putInt(PROPERTY_DEAL_BADGE_COUNT, aBadgeCount).apply();
    }

    /**
     * Sets the badge count.
     *
     * @param aContext Content in which to check state
     * @param aBadgeCount The current number of badges displaying on the app icon
     */
    public static void setPoppBadgeCount(Context aContext, int aBadgeCount) {
        prefs(aContext).edit().putInt(PROPERTY_POPP_BADGE_COUNT, aBadgeCount).apply();
    }

    private static SharedPreferences prefs(Context aContext) {
        return aContext.getSharedPreferences(NOTIFICATION_PREFERENCES,
            Context.MODE_PRIVATE);
    }
}
