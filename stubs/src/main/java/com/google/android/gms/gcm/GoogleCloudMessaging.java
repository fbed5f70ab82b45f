// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm), which is not served on Maven
// Central and needs the Play services app and Google's push servers. Written from the app's calls:
// registration makes a local id (kept for this process, as GCM gives the same id again), and
// a received push intent is classified by its message_type extra.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private static GoogleCloudMessaging sInstance;
    private String mRegistrationId;

    public static synchronized GoogleCloudMessaging getInstance(Context aContext) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }
        return sInstance;
    }

    /** The kind of a received push: its message_type extra, or an ordinary message ("gcm") without one. */
    public String getMessageType(Intent aIntent) {
        String type = aIntent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }

    public synchronized String register(String... aSenderIds) throws IOException {
        if (mRegistrationId == null) {
            mRegistrationId = "local-" + UUID.randomUUID();
        }
        return mRegistrationId;
    }
}
