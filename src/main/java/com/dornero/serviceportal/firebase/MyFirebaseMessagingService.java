package com.dornero.serviceportal.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives Firebase Cloud Messaging messages and shows their notification title and body.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {


    SharedPreferences mSharedPreferences;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        mSharedPreferences = getSharedPreferences("preference", Context.MODE_PRIVATE);


        if (remoteMessage.getData() != null) {
            // Only messages that carry a notification payload reach the display call; data-only
            // messages end here.
            if (remoteMessage.getNotification() != null) {
                Log.e("TGED", remoteMessage.getNotification().getTitle().toString());
                String title = remoteMessage.getNotification().getTitle().toString();
                String body = remoteMessage.getNotification().getBody().toString();
                Log.d("TGED", "TITLE: " + title);
                Log.d("TGED", "body: " + body);
                // The type_id data field is only logged and is not passed on to the displayed
                // notification.
                Log.e("TGED","TYPEID "+remoteMessage.getData().get("type_id"));
                MyNotificationManager.getInstance(getApplicationContext()).display(title, body, "", 0);
            }
        }
    }
}
