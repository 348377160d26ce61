package permission

/** Receives the outcome of a permission request: true only when every permission was granted. */
fun interface PermissionCallback {
    fun onResult(granted: Boolean)
}
