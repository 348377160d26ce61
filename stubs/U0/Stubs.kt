// Stand-in for the obfuscated library package U0 that app.callback.SwitchCallback names: a holder
// of a player value and a stats delta.
package U0

import N0.C_2

data class B_2(val a: State) {
    data class State(val W0: C_2)
}

data class c_2(val g: Int, val e_2: Int)
