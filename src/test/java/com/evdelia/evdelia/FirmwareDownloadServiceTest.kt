/*
 * Tests the whole firmware download path against a local HttpServer. MainActivity registers the
 * download and sends a start intent, and the service runs it on a thread named
 * FirmwareDownload-<id> that posts its result to the main looper. /ok serves a 4096-byte body,
 * /stall sends a quarter and then blocks on the release latch, and any other path gets a 404. Each
 * test finishes by joining that thread and idling the main looper. @After clears the static
 * pendingDownloads and downloadStates maps, so one test's entry cannot block the next start.
 */
package com.evdelia.evdelia

import android.content.Intent
import android.os.Looper

import com.sun.net.httpserver.HttpServer

import firmware.DownloadHandle
import firmware.DownloadState

import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class FirmwareDownloadServiceTest {
    /**
     * Byte i holds i cut to a byte, so a wrong offset in the saved file changes its content.
     */
    private val body = ByteArray(4096) { it.toByte() }
    private lateinit var server: HttpServer
    private lateinit var activity: MainActivity
    /**
     * These latches are vars because one test runs /stall twice and needs new ones for each round.
     */
    private var stalled = CountDownLatch(1)
    private var release = CountDownLatch(1)

    @Before
    fun startServer() {
        // Port 0 lets the OS choose a free port; the second 0 keeps the default backlog.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/ok") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // Sends a quarter of the body, then waits (at most 5 s) until the test lets it go.
        server.createContext("/stall") { exchange ->
            val (reached, go) = stalled to release
            exchange.sendResponseHeaders(200, body.size.toLong())
            // runCatching keeps a failed write from escaping the handler; after a cancel the
            // client closes its side, and the writes can then fail.
            runCatching {
                exchange.responseBody.use {
                    it.write(body, 0, 1024)
                    // Flushes before signalling, so the first 1024 bytes have been sent by the
                    // time the test sees stalled.
                    it.flush()
                    reached.countDown()
                    go.await(5, TimeUnit.SECONDS)
                    it.write(body, 1024, body.size - 1024)
                }
            }
        }
        server.start()
    }

    @After
    fun stopServer() {
        // Lets any handler still blocked in /stall go on before the server stops.
        release.countDown()
        server.stop(0)
        FirmwareDownloadService.pendingDownloads.clear()
        FirmwareDownloadService.downloadStates.clear()
    }

    /** Requests path through MainActivity and starts the service with the intent it sent. */
    private fun start(path: String): Triple<ServiceController<FirmwareDownloadService>, String, String> {
        // setup() brings the activity to resumed, which startFirmwareDownload requires.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val result = activity.startFirmwareDownload("http://127.0.0.1:${server.address.port}$path", "fw.bin")
        // Robolectric only records the started service, so the test builds the service itself from
        // that intent.
        val intent = shadowOf(activity.application).nextStartedService
        val controller = Robolectric.buildService(FirmwareDownloadService::class.java, intent).create().startCommand(0, 1)
        return Triple(controller, result["downloadId"]!!, result["path"]!!)
    }

    /** Waits for the download thread, then runs the finishDownload it posted. */
    private fun finish(id: String) {
        // The thread is found by its name. If it has already ended, firstOrNull gives null and
        // there is nothing to join.
        Thread.getAllStackTraces().keys.firstOrNull { it.name == "FirmwareDownload-$id" }?.join(5000)
        // Runs the finishDownload that the thread posted to the main handler.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Runs cancel while the server stalls. On the JVM, closing the source waits for the read under
     * way, so another thread lets the server go once the handle is marked.
     */
    private fun cancelWhileStalled(id: String, cancel: () -> Unit) {
        val handle = FirmwareDownloadService.pendingDownloads.getValue(id)
        assertTrue(stalled.await(5, TimeUnit.SECONDS))
        val releaser = thread {
            // Polls every 5 ms until cancel has marked the handle, then lets the server send the
            // rest so the blocked read can return.
            while (!handle.cancelled && release.count > 0) Thread.sleep(5)
            release.countDown()
        }
        cancel()
        releaser.join(5000)
        finish(id)
    }

    @Test
    fun downloadSavesTheBodyAndFreesEverything() {
        val (controller, id, path) = start("/ok")
        val service = controller.get()
        val wakeLock = service.wakeLock!!
        val seen = mutableListOf<DownloadState>()
        val handle: DownloadHandle = FirmwareDownloadService.pendingDownloads.getValue(id)
        // Adds the callback under the handle's lock, as DownloadHandle requires while finished is
        // false.
        synchronized(handle.lock) { handle.callbacks += { seen += it } }

        finish(id)

        // Both counts are 4096: every byte was read, and total comes from Content-Length.
        val done = DownloadState("completed", "", 4096L, 4096L)
        assertArrayEquals(body, File(path).readBytes())
        assertEquals(done, FirmwareDownloadService.downloadStates[id])
        assertEquals(listOf(done), seen)
        assertFalse(wakeLock.isHeld)
        // The service has cleared its Wi-Fi lock by the time the download ends.
        assertEquals(null, service.wifiLock)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // The entry is gone, so a second download is accepted.
        activity.startFirmwareDownload("http://127.0.0.1:${server.address.port}/ok", "fw.bin")
    }

    @Test
    fun cancelActionEndsTheRunningDownloadCancelled() {
        val (controller, id, path) = start("/stall")
        val service = controller.get()
        val action = shadowOf(service).lastForegroundNotification.actions.single()
        // The notification's only action carries the cancel intent, which the test delivers
        // straight to onStartCommand.
        val cancel = shadowOf(action.actionIntent).savedIntent

        cancelWhileStalled(id) { service.onStartCommand(cancel, 0, 2) }

        assertEquals("cancelled", FirmwareDownloadService.downloadStates[id]?.status)
        // FinishTask deletes the partial file of any download that did not complete.
        assertFalse(File(path).exists())
        // finishDownload also removes the handle, so nothing stays registered.
        assertTrue(FirmwareDownloadService.pendingDownloads.isEmpty())
    }

    @Test
    fun serverErrorEndsFailedWithTheStatus() {
        val (_, id, _) = start("/missing")

        finish(id)

        val state = FirmwareDownloadService.downloadStates.getValue(id)
        assertEquals("failed", state.status)
        // The message is the status code and reason phrase, trimmed.
        assertEquals("HTTP 404 Not Found", state.message)
    }

    @Test
    fun badStartRecordsMissingArgumentsAndUnknownActionStops() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A real registration comes first, so the id already has a pending state that the refused
        // start can overwrite.
        val id = activity.startFirmwareDownload("http://127.0.0.1/x", "fw.bin")["downloadId"]!!
        val intent = shadowOf(activity.application).nextStartedService

        val noUrl = Intent(intent).apply { removeExtra("url") }
        // With no url, the service records a failed state for the id and stops itself.
        val refused = Robolectric.buildService(FirmwareDownloadService::class.java, noUrl).create().startCommand(0, 1).get()
        val other = Intent(intent).setAction("other")
        val stopped = Robolectric.buildService(FirmwareDownloadService::class.java, other).create().startCommand(0, 1).get()

        // Both counts are zero, since nothing was read.
        assertEquals(DownloadState("failed", "download arguments missing", 0L, 0L), FirmwareDownloadService.downloadStates[id])
        assertTrue(shadowOf(refused).isStoppedBySelf)
        assertTrue(shadowOf(stopped).isStoppedBySelf)
    }

    @Test
    fun timeoutAndDestroyCancelTheRunningDownload() {
        // A foreground-service timeout and destroying the service must each cancel the download.
        val ends = listOf<(ServiceController<FirmwareDownloadService>) -> Unit>(
            { it.get().onTimeout(1, 0) },
            { it.destroy() },
        )
        for (end in ends) {
            // New latches for each round; the previous round has already released its own.
            stalled = CountDownLatch(1)
            release = CountDownLatch(1)
            val (controller, id, _) = start("/stall")

            cancelWhileStalled(id) { end(controller) }

            assertEquals("cancelled", FirmwareDownloadService.downloadStates[id]?.status)
        }
    }
}
