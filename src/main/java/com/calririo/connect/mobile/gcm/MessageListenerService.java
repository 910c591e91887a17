/*
 * Receives push messages and drops any whose "version" field is not a supported payload version.
 * Messages in the "MSG" category with a title, body and conversation id become a system
 * notification. Tapping it opens RedirectActivity with a UEP extra holding the conversation's
 * in-app path. All other categories are only logged.
 */
package com.calririo.connect.mobile.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.calririo.connect.mobile.R;
import com.calririo.connect.mobile.app.RedirectActivity;
import com.calririo.connect.mobile.common.Extra;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.Arrays;
import java.util.List;

public class MessageListenerService extends GcmListenerService {

    /**
     * Only payload version 1 is accepted.
     */
    private List<Integer> SUPPORTED_VERSIONS = Arrays.asList(1);
    /**
     * Every chat notification uses this one id, so a new chat message replaces the previous
     * notification instead of stacking.
     */
    private final Integer CHAT_NOTIFICATION = 1;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        // The version can arrive as an Integer or a String. A missing or unparsable value becomes
        // 0, which is unsupported, so the message is dropped.
        Integer version = payloadVersion(data);
        String category = data.getString("category");
        Log.d("Message Received", "From: " + from + " Version: " + version + " Category: " + category);
        if (!SUPPORTED_VERSIONS.contains(version)) {
            Log.d("Message Received", "This version is not supported");
            return;
        }
        // A null category is mapped to "" because a switch on a null String throws
        // NullPointerException.
        switch (category != null ? category : "") {
            case "MSG": sendChatNotification(data); break;
            default: Log.d("Message Received", "This message category is not supported");
        }
    }

    private Integer payloadVersion(Bundle data) {
        Object version = data.get("version");
        if (version instanceof Integer) {
            return (Integer) version;
        } else if (version instanceof String) {
            try {
                return Integer.parseInt((String) version);
            } catch (NumberFormatException exc) {
                return 0;
            }
        } else {
            return 0;
        }
    }

    private void sendChatNotification(Bundle data) {
        String title = data.getString("data/title");
        String message = data.getString("data/body");
        String conversationId = data.getString("data/conversationId");
        // If any of the three fields is missing, no notification is shown and nothing is logged.
        if (title == null || message == null || conversationId == null) {
            return;
        }
        Bundle intentExtras = new Bundle();
        // For conversationId "42", this stores "/#/conversations/42".
        intentExtras.putString(Extra.UEP, "/#/conversations/" + conversationId);
        sendNotification(title, message, intentExtras, CHAT_NOTIFICATION);
    }

    private void sendNotification(String title, String message, Bundle intentExtras, Integer notificationId) {
        Intent intent = new Intent(getApplicationContext(), RedirectActivity.class)
                .putExtras(intentExtras)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(R.drawable.ic_connectme)
                .setContentTitle(title)
                .setContentText(message)
                .setSound(defaultSoundUri)
                .setAutoCancel(true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so tapping the notification opens the most recent conversation.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

}
