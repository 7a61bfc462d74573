package com.dornero.serviceportal.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * Shows the push messages as system notifications on one channel.
 */
class MyNotificationManager private constructor(private val context: Context) {

    /**
     * type is the message's kind and id the notification's id; a new message with the same id
     * replaces the one shown.
     */
    fun display(title: String?, body: String?, type: String, id: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .build()
        manager.notify(id, notification)
    }

    companion object {
        private const val CHANNEL_ID = "service_portal"
        private var instance: MyNotificationManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MyNotificationManager {
            return instance ?: MyNotificationManager(context.applicationContext).also { instance = it }
        }
    }
}
