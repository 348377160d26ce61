package com.evdelia.evdelia

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment

import androidx.lifecycle.Lifecycle

import base.BaseActivity

import firmware.DownloadHandle
import firmware.DownloadState

import java.io.File
import java.util.UUID

import permission.PermissionCallback

import util.StringUtils

class MainActivity : BaseActivity() {

    var pendingPermissionCallback: PermissionCallback? = null

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only one permission callback is outstanding at a time. It is cleared before being
        // invoked, so the callback can start a new request.
        if (requestCode != 1001) return
        val callback = pendingPermissionCallback ?: return
        pendingPermissionCallback = null
        // An empty result, as from an interrupted request, counts as denied.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        callback.onResult(granted)
    }

    fun startFirmwareDownload(url: String, fileName: String): Map<String, String?> {
        if (StringUtils.isEmpty(url)) {
            throw IllegalArgumentException("url is required")
        }
        if (StringUtils.isEmpty(fileName)) {
            throw IllegalArgumentException("fileName is required")
        }

        val directory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: throw IllegalArgumentException("External downloads directory unavailable")
        val firmwareDirectory = File(directory, "firmware_update")
        // The result of mkdirs is ignored; a failure surfaces when the download writes the file.
        firmwareDirectory.takeUnless(File::exists)?.mkdirs()

        val downloadId = UUID.randomUUID().toString()
        // The check and the insert share one lock, so two calls cannot both register. Any entry,
        // pending or running, blocks a new download.
        synchronized(FirmwareDownloadService.downloadLock) {
            if (FirmwareDownloadService.pendingDownloads.isNotEmpty()) {
                throw IllegalStateException("A firmware download is already active")
            }
            FirmwareDownloadService.pendingDownloads[downloadId] = DownloadHandle()
            FirmwareDownloadService.downloadStates[downloadId] =
                DownloadState(FirmwareDownloadService.STATUS_PENDING, "", 0L, 0L)
        }

        // The returned path points to this "<downloadId>.temp" file.
        val tempFile = File(firmwareDirectory, "$downloadId.temp")
        return try {
            // Newer Android refuses foreground service starts from the background; failing here
            // gives a readable message. Registration has already happened, so the catch below
            // undoes it.
            if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                throw IllegalStateException("Return to the app before starting this task")
            }
            val intent = Intent(this, FirmwareDownloadService::class.java).apply {
                action = "com.evdelia.evdelia.FIRMWARE_DOWNLOAD_START"
                putExtra("downloadId", downloadId)
                putExtra("url", url)
                putExtra("filePath", tempFile.absolutePath)
                putExtra("fileName", fileName)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
            mapOf("downloadId" to downloadId, "path" to tempFile.absolutePath)
        } catch (e: Exception) {
            // Undoing the registration on any failure keeps the next call from being blocked.
            FirmwareDownloadService.pendingDownloads.remove(downloadId)?.cancel()
            FirmwareDownloadService.downloadStates.remove(downloadId)
            throw e
        }
    }

    /**
     * Reports problems by throwing instead of returning a flag. A channel with IMPORTANCE_NONE is
     * blocked by the user.
     */
    fun checkNotificationState() {
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            throw IllegalStateException("Return to the app before starting this task")
        }
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (!manager.areNotificationsEnabled()) {
            throw IllegalStateException("Enable notifications before starting this task")
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = manager.getNotificationChannel(FirmwareDownloadService.CHANNEL_ID)
            if (channel?.importance == NotificationManager.IMPORTANCE_NONE) {
                throw IllegalStateException("Enable this task's notification channel before starting it")
            }
        }
    }
}
