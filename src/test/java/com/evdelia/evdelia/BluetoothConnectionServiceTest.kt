/*
 * Robolectric tests for BluetoothConnectionService. Starting it must post an ongoing foreground
 * notification that opens MainActivity and hold exactly one wake lock. Every way of stopping must
 * release that lock and stop the service. The start helper builds an ACTION_START intent with an
 * optional device name, creates the service and delivers start id 1. The tests then drive further
 * starts or stops through the same controller.
 */
package com.evdelia.evdelia

import android.app.Notification
import android.content.Intent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class BluetoothConnectionServiceTest {

    private fun start(deviceName: String? = null): ServiceController<BluetoothConnectionService> {
        val intent = Intent(BluetoothConnectionService.ACTION_START)
        // Leaving out the extra lets a test check the text shown when there is no device name.
        deviceName?.let { intent.putExtra(BluetoothConnectionService.EXTRA_DEVICE_NAME, it) }
        return Robolectric.buildService(BluetoothConnectionService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Reads the body text of the latest foreground notification, which each start may change.
     */
    private fun text(controller: ServiceController<BluetoothConnectionService>) =
        shadowOf(controller.get()).lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun startShowsNotificationAndHoldsOneWakeLock() {
        val controller = start("X")
        val service = controller.get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("设备连接中", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("正在保持与 X 的连接", text(controller))
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        val launch = shadowOf(notification.contentIntent).savedIntent
        assertEquals("com.evdelia.evdelia.MainActivity", launch.component?.className)
        // The wake lock the service exposes must be the one created most recently, and it must
        // already be held.
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertSame(lock, service.wakeLock)
        assertTrue(lock.isHeld)

        // A repeated start refreshes the text and keeps the one lock; without a name the default text shows.
        controller.withIntent(Intent(BluetoothConnectionService.ACTION_START)).startCommand(0, 2)
        assertEquals("正在保持设备连接", text(controller))
        // No second lock is created and the held one is not replaced.
        assertSame(lock, service.wakeLock)
        assertSame(lock, ShadowPowerManager.getLatestWakeLock())
        assertTrue(lock.isHeld)
    }

    @Test
    fun everyStopPathReleasesTheLockAndStops() {
        // The four stop paths: ACTION_STOP, an unknown action, a null intent and removal of the
        // task.
        val stops = listOf<(ServiceController<BluetoothConnectionService>) -> Unit>(
            { it.withIntent(Intent(BluetoothConnectionService.ACTION_STOP)).startCommand(0, 2) },
            { it.withIntent(Intent("other")).startCommand(0, 2) },
            { it.get().onStartCommand(null, 0, 2) },
            { it.get().onTaskRemoved(null) },
        )
        for (stop in stops) {
            // Each path gets a new service, so a lock released by an earlier path cannot satisfy
            // the next one.
            val controller = start("X")
            val lock = controller.get().wakeLock!!
            stop(controller)
            assertFalse(lock.isHeld)
            assertNull(controller.get().wakeLock)
            assertTrue(shadowOf(controller.get()).isForegroundStopped)
            assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        }
        // Destroying the service without any stop command still releases the lock.
        val controller = start()
        val lock = controller.get().wakeLock!!
        controller.destroy()
        assertFalse(lock.isHeld)
    }
}
