package firmware

/**
 * One download's progress as MainActivity and the service record it. status is "pending",
 * "running", "completed", "failed" or "cancelled"; message explains a failure. total is 0 while
 * unknown.
 */
data class DownloadState(
    val status: String,
    val message: String,
    val downloaded: Long,
    val total: Long,
)
