// Stand-in for the obfuscated library package Q0 that app.callback.SwitchCallback names: a
// consumer and an event sent to a listener.
package Q0

interface g_2 {
    fun accept(value: Any?)
}

interface l_2 {
    fun a(target: Any?)
}
