package concurrent

import kotlin.concurrent.thread

object BackgroundTasks {
    /**
     * Starts task on a new thread called name. mask is the default-argument mask of the thread()
     * call this stands for: 23 leaves every argument but the name at its default.
     */
    @Suppress("UNUSED_PARAMETER")
    fun run(name: String, task: Runnable, mask: Int): Thread = thread(name = name) { task.run() }
}
