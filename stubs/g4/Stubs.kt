// Stand-in for the obfuscated library package g4 that app.callback.SwitchCallback names: a logger,
// a thread check, a direct executor and the maker of completable futures.
package g4

import android.os.Looper
import android.util.Log

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture

import f0.i_2
import f0.j_2

import java.util.concurrent.Executor

object D_2 {
    fun a(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun k(tag: String, message: String) {
        Log.w(tag, message)
    }
}

object V_2 {
    /** Checks that the caller runs on the main thread, as image callbacks do. */
    fun a() = check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }
}

object e0_2 {
    /** Runs each task at once on the calling thread. */
    fun a(): Executor = MoreExecutors.directExecutor()
}

object r5_2 {
    /** Makes a future and hands its completer to [resolver]; what the resolver throws fails it. */
    fun a(resolver: j_2): ListenableFuture<*> {
        val future = SettableFuture.create<Any?>()
        val completer = i_2(future)
        try {
            resolver.q(completer)
        } catch (e: Exception) {
            completer.setException(e)
        }
        return future
    }
}
