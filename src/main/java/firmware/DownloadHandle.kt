package firmware

import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection

/**
 * Links a registered download to the task that runs it. The task keeps its open connection and
 * streams here under lock, so cancel() can close them from another thread.
 */
class DownloadHandle {
    val lock = Any()
    /** Set by finishDownload once the final state is out. */
    var finished = false
    var connection: HttpURLConnection? = null
    var source: InputStream? = null
    var sink: OutputStream? = null
    /** Run once with the final state; add them under lock while finished is false. */
    val callbacks = mutableListOf<(DownloadState) -> Unit>()
    /** Set by cancel(); the task checks it before it opens anything and when it ends. */
    @Volatile
    var cancelled = false
        private set

    /**
     * Stops the download. A task not yet started will not run; a running one fails its next read
     * or write once its streams are closed.
     */
    fun cancel() {
        synchronized(lock) {
            cancelled = true
            // The sink first: closing it never waits, while closing the source may wait for a
            // read under way.
            sink?.close()
            source?.close()
            connection?.disconnect()
        }
    }
}
