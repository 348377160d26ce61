// Stand-in for the obfuscated library package J5 that app.callback.SwitchCallback names: the
// receiver of a message channel's reply.
package J5

interface c_2 {
    fun f(reply: Any?)
}
