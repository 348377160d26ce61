// Stand-in for the obfuscated library package f0 that app.callback.SwitchCallback names: the
// resolver it implements and the completer of a future.
package f0

import com.google.common.util.concurrent.SettableFuture

/** Takes the completer of a new future and returns a tag describing it. */
fun interface j_2 {
    fun q(completer: i_2?): Any?
}

/** Completes [future] with a value or an error; only the first completion counts. */
class i_2(private val future: SettableFuture<Any?>) {
    fun set(value: Any?) = future.set(value)

    fun setException(error: Throwable) = future.setException(error)
}
