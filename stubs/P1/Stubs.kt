// Stand-in for the obfuscated library package P1 that app.callback.SwitchCallback names: cues
// with their timing, the samples made of them and the sink that takes them.
package P1

/** Cues [c] lasting [a] from [b] to [d], in microseconds. */
data class a_2(val a: Long, val b: Long, val c: List<*>, val d: Long)

/** Encoded cues [b] at time [a]. */
class g_2(val a: Long, val b: ByteArray)

/** Keeps every sample in [c] and forwards some in [f]; [j] is the limit. */
abstract class h(var j: Long) {
    val c = ArrayList<g_2>()

    abstract fun f(sample: g_2)
}
