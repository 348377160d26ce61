// Stand-in for the obfuscated library package t4 that app.callback.SwitchCallback names: a future
// with listeners.
package t4

import java.util.concurrent.Executor

/** A future that runs its listeners on their executors once it is completed. */
class b_2 {
    private val listeners = ArrayList<Pair<Runnable, Executor>>()

    var isDone = false
        private set
    var value: Any? = null
        private set
    var error: Throwable? = null
        private set

    /** Runs [listener] on [executor] once this is completed, at once if it already is. */
    fun a(listener: Runnable, executor: Executor) {
        synchronized(listeners) {
            if (!isDone) {
                listeners.add(listener to executor)
                return
            }
        }
        executor.execute(listener)
    }

    /** Completes with [value] or [error]; false if already completed. */
    fun complete(value: Any?, error: Throwable?): Boolean {
        val waiting = synchronized(listeners) {
            if (isDone) return false
            isDone = true
            this.value = value
            this.error = error
            listeners.toList().also { listeners.clear() }
        }
        waiting.forEach { (listener, executor) -> executor.execute(listener) }
        return true
    }
}
