/*
 * Builds and posts one update notification from an Activity, first creating its channel on Android
 * O and later.
 */
package inov.com.trafic.utils.notification

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat

import inov.com.trafic.R

class NotificationUtils {

    companion object {
        /**
         * createNotificationChannel and the builder must use the same channel id, or Android O and
         * later will not show the notification.
         */
        private const val CHANNEL_ID = "trafic_channel"
        /**
         * Because the id is fixed, each call replaces the previous notification instead of adding
         * another.
         */
        private const val NOTIFICATION_ID = 1
    }

    /**
     * Posts the update notification stamped with the given time in milliseconds. From Android O
     * the channel is created first; creating it again is harmless.
     */
    fun setNotification(time: Long, activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, activity.getString(R.string.notification_title), NotificationManager.IMPORTANCE_DEFAULT)
            (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(activity, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_done)
                .setContentTitle(activity.getString(R.string.notification_title))
                .setContentText(activity.getString(R.string.mise_a_jour_answer))
                .setWhen(time)
                .setShowWhen(true)
                .build()
        // NotificationManagerCompat lets the same call also post on releases below Android O,
        // where no channel exists.
        NotificationManagerCompat.from(activity).notify(NOTIFICATION_ID, notification)
    }
}
