/*
 * Handles incoming Firebase Cloud Messaging pushes: when one carries a notification part, it logs
 * the title, body and "type_id" data value, then passes the title and body to
 * MyNotificationManager to display.
 */
package com.dornero.serviceportal.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    SharedPreferences mSharedPreferences;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Looks up the private "preference" store again on every incoming message and keeps it in
        // the field.
        mSharedPreferences = getSharedPreferences("preference", Context.MODE_PRIVATE);


        if (remoteMessage.getData() != null) {
            // Messages that carry only data and no notification part reach no display call.
            if (remoteMessage.getNotification() != null) {
                // A notification may carry a title or a body alone; the missing one stays null.
                Log.e("TGED", String.valueOf(remoteMessage.getNotification().getTitle()));
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();
                Log.d("TGED", "TITLE: " + title);
                Log.d("TGED", "body: " + body);
                Log.e("TGED","TYPEID "+remoteMessage.getData().get("type_id"));
                // The "type_id" value is only logged and is not passed on.
                MyNotificationManager.getInstance(getApplicationContext()).display(title, body, "", 0);
            }
        }
    }
}
