/*
 * Robolectric tests for MainActivity's permission callback, its firmware download start and its
 * notification checks. Each test instance builds the activity up to resumed, and most checks read
 * the message of the exception that a call throws. @After clears the static download maps, so a
 * registration left by one test cannot make the next one's start fail as already active.
 */
package com.evdelia.evdelia

import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Environment

import androidx.lifecycle.Lifecycle

import java.io.File

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import permission.PermissionCallback

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup() runs create, start and resume, so the activity begins RESUMED.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    @After
    fun clearDownloads() {
        FirmwareDownloadService.pendingDownloads.clear()
        FirmwareDownloadService.downloadStates.clear()
    }

    /**
     * Any Exception type passes; only its message is compared.
     */
    private fun message(block: () -> Unit) = assertThrows(Exception::class.java, block).message

    /** The README's start command runs this: the app's launch up to its resumed state. */
    @Test
    fun startsUpToResumed() {
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        println("MainActivity started under Robolectric: ${activity.lifecycle.currentState}")
    }

    @Test
    fun permissionResultReachesTheOutstandingCallbackOnce() {
        val results = mutableListOf<Boolean>()
        val callback = PermissionCallback {
            // Asserting null here shows the activity clears the pending callback before it invokes
            // it.
            assertNull(activity.pendingPermissionCallback)
            results += it
        }
        // Both granted gives true and one denied gives false. An empty result, as when a request
        // is interrupted, also gives false.
        val answers = listOf(
            intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED),
            intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED),
            intArrayOf(),
        )
        for (grants in answers) {
            activity.pendingPermissionCallback = callback
            activity.onRequestPermissionsResult(1001, arrayOf("a", "b"), grants)
        }
        assertEquals(listOf(true, false, false), results)

        // Another request code leaves the callback waiting; without a callback nothing happens.
        activity.pendingPermissionCallback = callback
        // An unrelated request code is ignored and the callback keeps waiting.
        activity.onRequestPermissionsResult(7, arrayOf("a"), intArrayOf(PERMISSION_GRANTED))
        assertEquals(callback, activity.pendingPermissionCallback)
        activity.pendingPermissionCallback = null
        activity.onRequestPermissionsResult(1001, arrayOf("a"), intArrayOf(PERMISSION_GRANTED))
        // With no callback set, a matching result adds nothing.
        assertEquals(3, results.size)
    }

    @Test
    fun startFirmwareDownloadRegistersAndStartsTheService() {
        // A blank url or fileName is refused before anything is registered.
        assertEquals("url is required", message { activity.startFirmwareDownload("", "fw.bin") })
        assertEquals("fileName is required", message { activity.startFirmwareDownload("http://h/fw", "") })

        val result = activity.startFirmwareDownload("http://h/fw", "fw.bin")
        val id = result["downloadId"]!!
        // The file takes the id plus .temp inside firmware_update under the app's external
        // Downloads directory, which the start creates if it is missing.
        val directory = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "firmware_update")
        assertEquals(File(directory, "$id.temp").absolutePath, result["path"])
        assertTrue(directory.isDirectory)
        assertTrue(FirmwareDownloadService.pendingDownloads.containsKey(id))
        assertEquals("pending", FirmwareDownloadService.downloadStates[id]!!.status)
        val intent = shadowOf(activity).nextStartedService
        assertEquals(FirmwareDownloadService::class.java.name, intent.component?.className)
        assertEquals("com.evdelia.evdelia.FIRMWARE_DOWNLOAD_START", intent.action)
        // The intent carries id, url, file path and file name under these four extra keys.
        assertEquals(listOf(id, "http://h/fw", result["path"], "fw.bin"),
            listOf("downloadId", "url", "filePath", "fileName").map { intent.getStringExtra(it) })

        // The first registration is still in pendingDownloads, so a second start is refused.
        assertEquals("A firmware download is already active",
            message { activity.startFirmwareDownload("http://h/fw", "fw.bin") })
    }

    @Test
    fun startFirmwareDownloadUndoesTheRegistrationWhenNotStarted() {
        // Pausing and stopping takes the activity below STARTED, and startFirmwareDownload refuses
        // to start there.
        controller.pause().stop()
        assertEquals("Return to the app before starting this task",
            message { activity.startFirmwareDownload("http://h/fw", "fw.bin") })
        // The refused start leaves no registration, no state and no service intent behind.
        assertTrue(FirmwareDownloadService.pendingDownloads.isEmpty())
        assertTrue(FirmwareDownloadService.downloadStates.isEmpty())
        assertNull(shadowOf(activity).nextStartedService)
    }

    @Test
    fun checkNotificationStateRefusesEachProblem() {
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With notifications enabled and no channel created yet, the check passes.
        activity.checkNotificationState()

        // Creating the service registers CHANNEL_ID, so the test can set that channel's importance
        // to NONE.
        Robolectric.buildService(FirmwareDownloadService::class.java).create()
        manager.getNotificationChannel(FirmwareDownloadService.CHANNEL_ID).importance = NotificationManager.IMPORTANCE_NONE
        assertEquals("Enable this task's notification channel before starting it",
            message { activity.checkNotificationState() })

        // Turning notifications off gives its own message, even though the channel is still muted.
        shadowOf(manager).setNotificationsEnabled(false)
        assertEquals("Enable notifications before starting this task", message { activity.checkNotificationState() })

        // A stopped activity reports the lifecycle message even with notifications off and the
        // channel muted, so that check comes first.
        controller.pause().stop()
        assertEquals("Return to the app before starting this task", message { activity.checkNotificationState() })
    }
}
