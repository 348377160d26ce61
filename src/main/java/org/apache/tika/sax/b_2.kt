package org.apache.tika.sax

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent

/**
 * The app's own helper for calls that exist from API 26 (O) on; callers check the release first.
 * It is not part of Apache Tika.
 */
object b_2 {
    private const val CONNECTION_CHANNEL_ID = "bluetooth_background"
    private const val FIRMWARE_CHANNEL_ID = "firmware_download"

    /** Starts a service that must call startForeground soon after. */
    @JvmStatic
    fun u(context: Context, intent: Intent) = context.startForegroundService(intent)

    /** The firmware download channel, or null before it exists. */
    @JvmStatic
    fun d(manager: NotificationManager): NotificationChannel? = manager.getNotificationChannel(FIRMWARE_CHANNEL_ID)

    /** Called before a channel is made; there is nothing to prepare. */
    @JvmStatic
    fun p() {
    }

    @JvmStatic
    fun e(name: String) = NotificationChannel(CONNECTION_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW)

    @JvmStatic
    fun A(name: String) = NotificationChannel(FIRMWARE_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW)

    /** The ongoing connection notice shows no badge. */
    @JvmStatic
    fun q(channel: NotificationChannel) = channel.setShowBadge(false)

    @JvmStatic
    fun b(context: Context) = Notification.Builder(context, CONNECTION_CHANNEL_ID)

    @JvmStatic
    fun c(context: Context) = Notification.Builder(context, FIRMWARE_CHANNEL_ID)
}
