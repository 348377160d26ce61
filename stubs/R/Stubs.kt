// Stand-in for the obfuscated library package R that app.callback.SwitchCallback names: a
// completed future and the passing of a future's result to a completer.
package R

import f0.i_2

import java.util.concurrent.Executor

import t4.b_2

object h {
    /** A future already completed with null. */
    @JvmField
    val Z = b_2().apply { complete(null, null) }
}

object f_2 {
    /** Passes [future]'s value or error on to [completer] on [executor]; nothing here cancels. */
    fun e(propagateCancel: Boolean, future: b_2, completer: i_2?, executor: Executor) {
        future.a({
            val error = future.error
            if (error != null) completer?.setException(error) else completer?.set(future.value)
        }, executor)
    }
}
