package download

import android.app.NotificationManager
import android.content.Context

import com.evdelia.evdelia.FirmwareDownloadService

import firmware.DownloadHandle
import firmware.DownloadState

import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Streams url into the file at path, recording progress, and hands the final state to
 * finishDownload on the main thread.
 */
class DownloadTask(
    private val service: FirmwareDownloadService,
    private val id: String,
    private val url: String,
    private val path: String,
    private val fileName: String,
    private val handle: DownloadHandle,
) : Runnable {
    private var downloaded = 0L
    private var total = 0L
    private var shownPercent = 0L

    override fun run() {
        val error = try {
            download()
            null
        } catch (e: Exception) {
            e
        }
        // A cancel wins even if the body ended: a closed source may read as its end.
        val state = when {
            handle.cancelled -> DownloadState("cancelled", "", downloaded, total)
            error != null -> DownloadState("failed", error.message ?: error.toString(), downloaded, total)
            else -> DownloadState("completed", "", downloaded, total)
        }
        service.mainHandler.post { service.finishDownload(id, handle, path, state) }
    }

    private fun download() {
        val connection = URL(url).openConnection() as HttpURLConnection
        keep { handle.connection = connection }
        val code = connection.responseCode
        if (code != HttpURLConnection.HTTP_OK) {
            throw IOException("HTTP $code ${connection.responseMessage.orEmpty()}".trim())
        }
        // -1 when the server sends no length.
        total = connection.contentLengthLong.coerceAtLeast(0L)
        connection.inputStream.use { source ->
            FileOutputStream(path).use { sink ->
                keep {
                    handle.source = source
                    handle.sink = sink
                }
                progress()
                val buffer = ByteArray(8192)
                var count = source.read(buffer)
                while (count >= 0) {
                    sink.write(buffer, 0, count)
                    downloaded += count
                    progress()
                    count = source.read(buffer)
                }
            }
        }
    }

    /** Runs block under handle.lock, unless a cancel came first. */
    private fun keep(block: () -> Unit) = synchronized(handle.lock) {
        if (handle.cancelled) throw IOException("cancelled")
        block()
    }

    private fun progress() {
        FirmwareDownloadService.downloadStates[id] = DownloadState("running", "", downloaded, total)
        // The notification changes only with the whole percent, so it is refreshed only then.
        val percent = if (total > 0L) downloaded * 100L / total else 0L
        if (percent == shownPercent) return
        shownPercent = percent
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(
            FirmwareDownloadService.PROGRESS_NOTIFICATION_ID,
            service.buildProgressNotification(downloaded, total, fileName),
        )
    }
}
