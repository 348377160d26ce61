// Stand-in for the obfuscated library package G that app.callback.SwitchCallback names: camera
// core types it reads, and the value callback it implements.
package G

import M.M_2
import M.g0_2

import android.view.OrientationEventListener

import java.util.concurrent.Executor

interface A0

/** Receives a value. */
interface J_2 {
    fun b(value: A0?)
}

/** Counts readers in [Z] under [X] and handles each in [h]. */
abstract class n0 {
    val X = Any()
    var Z = 0

    abstract fun h(reader: g0_2?)
}

/** An orientation listener [b] with its state [c] and [d], guarded by [a]. */
class w0_2(val a: Any, val b: OrientationEventListener, val c: MutableMap<*, *>, var d: Int)

/** The camera owner: [n] is stopped first, [o] may hold a w0_2, [a] holds the cameras. */
class y_2(val n: Step, val o: Holder, val a: M_2, val d: Executor) {
    fun interface Step {
        fun f()
    }

    /** A value made on first use; [a] tells whether it was made. */
    interface Holder {
        fun a(): Boolean
        fun getValue(): Any?
    }
}
