// Stand-in for the obfuscated library package V5 that app.callback.SwitchCallback names: the
// error of a channel call and the callbacks that take a call's result.
package V5

/** An error from the other side of a channel, with its [code] and [details]. */
class a_2(val code: String, message: String?, val details: Any?) : Throwable(message)

fun interface h {
    fun a(result: Result<Unit>)
}

fun interface f_2 {
    fun a(result: Result<Unit>)
}
