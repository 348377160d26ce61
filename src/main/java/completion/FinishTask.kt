package completion

import com.evdelia.evdelia.FirmwareDownloadService

import firmware.DownloadHandle
import firmware.DownloadState

import java.io.File

/**
 * The end of a download, run by finishDownload under handle.lock. handle, service and kind come
 * from the call site; this step needs none of them.
 */
@Suppress("UNUSED_PARAMETER")
class FinishTask(
    private val state: DownloadState,
    private val path: String,
    handle: DownloadHandle,
    private val id: String,
    service: FirmwareDownloadService,
    kind: Int,
) {
    fun run(callbacks: List<(DownloadState) -> Unit>) {
        // Nothing resumes a download, so the partial "<id>.temp" file of one that did not
        // complete is of no use.
        if (state.status != "completed") File(path).delete()
        FirmwareDownloadService.downloadStates[id] = state
        callbacks.forEach { it(state) }
    }
}
