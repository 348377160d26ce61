// Stand-in for the obfuscated library package W0 that app.callback.SwitchCallback names: a
// receiver of values that also holds a key event result handler in [Y].
package W0

import G.A0

interface A_2 {
    val Y: Any?

    fun b(value: A0?)
}
