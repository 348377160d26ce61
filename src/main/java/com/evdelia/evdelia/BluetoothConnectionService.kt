package com.evdelia.evdelia

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager

import util.StringUtils

/**
 * Foreground service that holds a partial wake lock while a device connection runs. ACTION_START
 * begins it; ACTION_STOP, any other action, a null intent or removal of the task ends it.
 */
class BluetoothConnectionService : Service() {

    var deviceName = ""
    var wakeLock: PowerManager.WakeLock? = null

    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from API 26; older releases build the notification
        // without one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return

        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(CHANNEL_ID, getString(R.string.bluetooth_background_channel_name), NotificationManager.IMPORTANCE_LOW).apply {
            description = getString(R.string.bluetooth_background_channel_description)
        }
        channel.setShowBadge(false)
        manager.createNotificationChannel(channel)
    }

    override fun onDestroy() {
        // release() throws if the lock is not held, hence the isHeld check. Clearing the field
        // lets a later start acquire a fresh lock.
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
        stopForeground(STOP_FOREGROUND_REMOVE)
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START -> {
                // A missing extra becomes an empty name, which selects the default notification
                // text.
                deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME).orEmpty()
                startForeground(NOTIFICATION_ID, buildNotification())
                // A repeated ACTION_START only refreshes the notification with the new name;
                // acquireWakeLock returns early while a lock is held.
                acquireWakeLock()
            }
            ACTION_STOP -> {
                wakeLock?.takeIf { it.isHeld }?.release()
                wakeLock = null
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
            else -> {
                wakeLock?.takeIf { it.isHeld }?.release()
                wakeLock = null
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    @Suppress("DEPRECATION")
    private fun buildNotification(): android.app.Notification {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.Notification.Builder(this, CHANNEL_ID)
        } else {
            android.app.Notification.Builder(this)
        }
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        val pendingIntent = launchIntent?.let {
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with this
            // request code. Without a launch intent the notification has no tap action.
            PendingIntent.getActivity(this, NOTIFICATION_ID, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
        val text = if (StringUtils.isEmpty(deviceName)) {
            getString(R.string.bluetooth_background_notification_text_default)
        } else {
            getString(R.string.bluetooth_background_notification_text_with_name, deviceName)
        }

        return builder
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle(getString(R.string.bluetooth_background_notification_title))
            .setContentText(text)
            .setContentIntent(pendingIntent)
            .setCategory(android.app.Notification.CATEGORY_SERVICE)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setVisibility(android.app.Notification.VISIBILITY_PUBLIC)
            .build()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    private fun acquireWakeLock() {
        if (wakeLock?.isHeld == true) return

        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "$packageName:BluetoothConnectionWakeLock").apply {
            // The lock is not reference counted, so one release() frees it however often acquire()
            // ran. It has no timeout and stays held until a stop path releases it.
            setReferenceCounted(false)
            acquire()
        }
    }

    companion object {
        const val ACTION_START = "com.evdelia.evdelia.BLUETOOTH_BACKGROUND_START"
        const val ACTION_STOP = "com.evdelia.evdelia.BLUETOOTH_BACKGROUND_STOP"
        const val EXTRA_DEVICE_NAME = "deviceName"
        private const val NOTIFICATION_ID = 270727
        private const val CHANNEL_ID = "bluetooth_background"
    }

}
