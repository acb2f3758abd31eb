/*
 * Runs as a WorkManager job that posts one notification, taking its title and message from
 * Sipptracker's shared fields. doWork always reports success. handleNotification builds the
 * notification only on API 26 and above and registers channel "ctx". It then posts the
 * notification under id 0.
 */
package com.evrofen.sipptracker.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.evrofen.sipptracker.R
import com.evrofen.sipptracker.core.Sipptracker

import java.util.Calendar

class NotifyWorker(
    context: Context,
    params: WorkerParameters
) : Worker(context, params) {

    private val mNotificationTime: Long = Calendar.getInstance().getTimeInMillis() + 20000

    override fun doWork(): Result {
        Log.v("wd","wd")

        handleNotification()

        return Result.success()
    }

    fun handleNotification() {
        // Below API 26 the builder result is null, and nothing gets posted.
        val notificationBuilder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(applicationContext,"ctx")
                    .setSmallIcon(R.mipmap.ic_launcher_round) // The icon
                    .setAutoCancel(true)
                    .setContentTitle(Sipptracker.notifications_title)
                    .setStyle(Notification.BigTextStyle()
                        .bigText(Sipptracker.notifications_message))
                    .setContentText(Sipptracker.notifications_message)
                    .build()
        } else {null}

        var notificationManager : NotificationManager = applicationContext.getSystemService(Context
            .NOTIFICATION_SERVICE) as NotificationManager
        // The channel id must match the "ctx" given to the builder. Re-creating an existing
        // channel with the same id has no effect.
        notificationManager.createNotificationChannel(NotificationChannel("ctx",
            applicationContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))

        // The fixed id 0 means each run replaces the previous notification rather than stacking a
        // new one. The elvis return leaves without posting when nothing was built.
        notificationManager.notify(0,
            notificationBuilder ?: return)
    }
}
