/*
 * Turns incoming GCM push intents into system notifications. onReceive acts only when
 * LoginPreferences holds a non-empty token and the message type is neither send-error nor deleted.
 * sendNotification parses the MESSAGE extra as JSON into a Message and posts a notification whose
 * tap opens HomeActivity with that message. It then rebroadcasts the same message locally under
 * ACTION_INTENT_NOTIFICATION_RECEIVED. getMatchId chooses the notification id, so repeat messages
 * for one match replace each other.
 */
package com.norrenia.fs.ui.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norrenia.fs.R;
import com.norrenia.fs.api.pojo.Message;
import com.norrenia.fs.ui.common.LoginPreferences;
import com.norrenia.fs.ui.home.HomeActivity;

/**
 * Processes GCM messages
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = GcmBroadcastReceiver.class.getName();

    /**
     * Action of the local broadcast sent after the notification is posted; receivers find the
     * Message under EXTRA_MESSAGE.
     */
    public static final String ACTION_INTENT_NOTIFICATION_RECEIVED = "notification.receviced";
    public static final String EXTRA_TITLE = "extra.title";
    public static final String EXTRA_MESSAGE = "extra.message";

    /**
     * Fallback notification id, used only when the match id does not parse as an int. It is
     * static, so it keeps counting for the life of the process, starting at 0.
     */
    private static int sNotificationId;

    @Override
    public void onReceive(Context context, Intent intent) {

        // With no stored login token nothing is shown. The type check below rejects only
        // send-error and deleted, so every other message type produces a notification.
        String token = LoginPreferences.getToken(context);
        if (!TextUtils.isEmpty(token)) {
            // 1. Determine message type: will come over with #onReceive
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String messageType = gcm.getMessageType(intent);

            // 2. Look for the send_error/deleted_messages message types. If not
            // then send the notification to the device
            if (!GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) &&
                    !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

                // 3. Send a notification to the user
                sendNotification(context, intent);
            }
        }

        // Reached on every path, including those where no notification was posted.
        setResultCode(Activity.RESULT_OK);
    }


    /**
     * Sends a notification to the user and broadcasts the received message locally.
     *
     * @param aContext Content in which to check state
     * @param aIntent  The new GCM intent
     */
    private void sendNotification(Context aContext, Intent aIntent) {
        NotificationManager notificationManager = (NotificationManager) aContext
            .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent homeIntent = new Intent(aContext, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP makes an existing HomeActivity in the task receive the intent,
        // after closing the activities above it, instead of a new instance being created.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_SINGLE_TOP);

        String rawMessage = aIntent.getStringExtra(PushExtra.MESSAGE);

        Message message = getMessage(rawMessage);
        // A payload that fails to parse ends processing here, so neither the notification nor the
        // local broadcast is sent.
        if (message == null) {
            return;
        }

        homeIntent.putExtra(EXTRA_MESSAGE, message);
        homeIntent.putExtra(EXTRA_TITLE, "Fantasy Suite");

        // PendingIntents are matched on the intent's action, not its extras. A unique action per
        // intent keeps FLAG_UPDATE_CURRENT with request code 0 from overwriting the extras of an
        // earlier, still-shown notification.
        homeIntent.setAction(Long.toString(System.currentTimeMillis()));

        PendingIntent contentIntent = PendingIntent.getActivity(aContext, 0, homeIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
            new NotificationCompat.Builder(aContext)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Fantasy Suite")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message.getMessage()))
                .setAutoCancel(true)
                .setContentText(message.getMessage());

        builder.setContentIntent(contentIntent);
        // Posting with the match id means a new message for match "42" replaces the notification
        // already shown under id 42.
        notificationManager.notify(getMatchId(message), builder.build());

        Intent i = new Intent(ACTION_INTENT_NOTIFICATION_RECEIVED);
        i.putExtra(EXTRA_MESSAGE, message);
        LocalBroadcastManager.getInstance(aContext).sendBroadcast(i);
    }

    private Message getMessage(String jsonMessage) {
        ObjectMapper objectMapper = new ObjectMapper();
        Message message = null;
        try {
            // Any exception from Jackson, such as malformed JSON, is logged and leaves the result
            // null.
            message = objectMapper.readValue(jsonMessage, Message.class);
        } catch (Exception e) {
            Log.e(TAG, "Failed to parse push notification JSON message", e);
        }
        return message;
    }

    private int getMatchId(Message message) {
        int matchId;
        String matchIdStr = message.getMatchId();
        try {
            // "42" gives 42. A non-numeric or null match id throws NumberFormatException and falls
            // through to the counter.
            matchId = Integer.parseInt(matchIdStr);
        } catch (NumberFormatException e) {
            Log.e(TAG, "Failed to parse match ID in push notification message", e);
            // Post-increment returns the current value, then advances it: the first fallback gets
            // 0, the next 1.
            matchId = sNotificationId++;
        }
        return matchId;
    }

}
