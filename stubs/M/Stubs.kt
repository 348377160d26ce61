// Stand-in for the obfuscated library package M that app.callback.SwitchCallback names: the
// camera repository, its entries and the image reader listener.
package M

import com.google.common.util.concurrent.ListenableFuture

import f0.i_2

/** The cameras [b] by id, those still releasing [c], and the pending release [d] with its completer [e]. */
class M_2 {
    val a = Any()
    val b: MutableMap<String, E_2> = LinkedHashMap()
    val c: MutableSet<E_2> = HashSet()
    var d: ListenableFuture<*>? = null
    var e: i_2? = null
}

/** A camera whose release completes the future it returns. */
fun interface E_2 {
    fun release(): ListenableFuture<*>
}

/** Told when a reader has an image. */
interface f0_2 {
    fun e(reader: g0_2?)
}

/** An image reader. */
fun interface g0_2 {
    fun acquireLatestImage(): AutoCloseable?
}
