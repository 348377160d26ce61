package registry

import com.evdelia.evdelia.FirmwareDownloadService

object DownloadRegistry {
    /** Cancels the registered download with this id; an unknown id does nothing. */
    fun cancel(id: String) {
        FirmwareDownloadService.pendingDownloads[id]?.cancel()
    }
}
