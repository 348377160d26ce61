package registry

import com.evdelia.evdelia.FirmwareDownloadService

/**
 * An instance is the lock of MainActivity's check-and-insert; kind is a tag from the call site
 * that nothing reads.
 */
class DownloadRegistry(@Suppress("UNUSED_PARAMETER") kind: Int) {

    companion object {
        /** Cancels the registered download with this id; an unknown id does nothing. */
        fun cancel(id: String) {
            FirmwareDownloadService.pendingDownloads[id]?.cancel()
        }
    }
}
