/*
 * Listens for the registration broadcast from GcmIntentService and, when a login token is stored,
 * sends the registration id from the intent to the server through a SaveGcmRegistrationIdRequest.
 * Results are only logged; other actions and an empty token do nothing.
 */
package com.norrenia.fs.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.norrenia.fs.api.FantasySpiceService;
import com.norrenia.fs.api.Requests;
import com.norrenia.fs.api.ServerException;
import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.request.notification.SaveGcmRegistrationIdRequest;
import com.norrenia.fs.api.response.base.Response;
import com.norrenia.fs.ui.common.LoginPreferences;
import com.norrenia.fs.ui.common.ResponseListener;

/**
 * Receive gcm registration id and store to server side.
 * 
 */
public class RegisterNotificationIntentReceiver extends BroadcastReceiver {
    private static final String TAG = RegisterNotificationIntentReceiver.class.getName();

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        if (aIntent.getAction().equals(GcmIntentService.ACTION_REGISTERED)) {
            // The extra is passed on without a check, so a missing id reaches the request as null.
            String regId = aIntent.getStringExtra(GcmIntentService.KEY_REG_ID);
            // A null or empty stored token skips the upload, and nothing here retries it later.
            if (!TextUtils.isEmpty(LoginPreferences.getToken(aContext))) {
                SaveGcmRegistrationIdRequest request =
                        Requests.create(aContext, SaveGcmRegistrationIdRequest.class);
                request.setGcmRegistrationId(regId);
                send(aContext, request, new ResponseListener<Response>() {
                    @Override
                    public void onSuccess(Response aResult) {
                        Log.v(TAG, "Added device id user to push notification");
                    }

                    @Override
                    public void onNetworkError(Throwable aE) {
                        Log.e(TAG, "Failed to add device id for user to push notification", aE);
                    }

                    // Server, license and network errors all log the same text; only the network
                    // case attaches the throwable.
                    @Override
                    public void onServerError(ServerException aE) {
                        Log.e(TAG, "Failed to add device id for user to push notification");
                    }

                    @Override
                    public void onLicenseError(Throwable aE) {
                        Log.e(TAG, "Failed to add device id for user to push notification");
                    }
                });
            }
        }
    }

    /**
     * Each call builds a new SpiceManager, started on the application context (a receiver's own
     * context may not bind services), and runs the request on it.
     * Results go only to the log, so a failure here is never shown to the user.
     */
    public <T> void send(Context aContext, ApiRequest<T> aRequest, ResponseListener<T> aListener) {
        // The request is handed to the listener before execute, so it is set before any callback
        // can run.
        aListener.setApiRequest(aRequest);
        SpiceManager spiceManager = new SpiceManager(FantasySpiceService.class);
        spiceManager.start(aContext.getApplicationContext());
        spiceManager.execute(aRequest, aListener.getRequestListener());
    }
}
