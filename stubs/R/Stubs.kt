// Stand-in for the obfuscated library package R that app.callback.SwitchCallback names: a
// completed future and the passing of a future's result to a completer.
package R

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

import f0.i_2

import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

object h {
    /** A future already completed with null. */
    @JvmField
    val Z: ListenableFuture<*> = Futures.immediateFuture(null)
}

object f_2 {
    /** Passes [future]'s value or error on to [completer] on [executor]; nothing here cancels. */
    fun e(propagateCancel: Boolean, future: ListenableFuture<*>, completer: i_2?, executor: Executor) {
        future.addListener({
            try {
                completer?.set(Futures.getDone(future))
            } catch (e: ExecutionException) {
                completer?.setException(e.cause ?: e)
            }
        }, executor)
    }
}
