// Stand-in for the obfuscated library package G2 that app.callback.SwitchCallback names: the
// receiver of a key event's result.
package G2

fun interface H_2 {
    fun f(handled: Boolean)
}
