// Stand-in for the obfuscated library package p4 that app.callback.SwitchCallback names: a
// consumer and a value handed to a player listener.
package p4

fun interface G_2 {
    fun b(value: Any?)
}

interface b0_2
