package completion

import com.evdelia.evdelia.FirmwareDownloadService

import firmware.DownloadState

import java.io.File

/** The end of a download, run by finishDownload under handle.lock. */
class FinishTask(private val state: DownloadState, private val path: String, private val id: String) {
    fun run(callbacks: List<(DownloadState) -> Unit>) {
        // Nothing resumes a download, so the partial "<id>.temp" file of one that did not
        // complete is of no use.
        if (state.status != "completed") File(path).delete()
        FirmwareDownloadService.downloadStates[id] = state
        callbacks.forEach { it(state) }
    }
}
