package com.norrenia.fs.ui.notification;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norrenia.fs.R;

import java.io.IOException;

/**
 * Service that registers the app with GCM and stores the registration ID
 */
public class GcmIntentService extends IntentService {
    /**
     * Registers with GCM using the sender ID from resources, stores the returned ID through
     * NotificationPreferences and hands it on with the ACTION_REGISTERED broadcast.
     */
    public static final String ACTION_REGISTERED = "action.registered";

    public static final String KEY_REG_ID = "KEY_REG_ID";
    public static final String KEY_ERROR_CODE_MESSAGES = "KEY_ERROR_CODE_MESSAGES";
    public static final String KEY_API_CONFIG = "KEY_API_CONFIG";
    private static final String NAME = GcmIntentService.class.getSimpleName();
    private static final String TAG = GcmIntentService.class.getName();

    public GcmIntentService() {
        super(NAME);
    }


    @Override
    protected void onHandleIntent(Intent aIntent) {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
            // A blocking network call, allowed here because onHandleIntent runs on a worker
            // thread. On IOException nothing is stored, and any earlier ID stays in place.
            String regid = gcm.register(getResources().getString(R.string.gcm_app_id));
            NotificationPreferences.setRegistrationId(getApplicationContext(), regid);
            Intent registered = new Intent(ACTION_REGISTERED);
            registered.setPackage(getPackageName());
            registered.putExtra(KEY_REG_ID, regid);
            sendBroadcast(registered);
        } catch (IOException ex) {
            Log.e(TAG, "Failed to register GCM App ID", ex);
        }
    }
}
