// Stand-in for the obfuscated library package N0 that app.callback.SwitchCallback names: a
// player listener and the values handed to it.
package N0

import P0.c_2

import p4.b0_2

interface C_2

interface E_2

interface I_2

interface d_2

interface L_2 {
    fun B(value: C_2)
    fun D(value: d_2)
    fun w(value: c_2)
    fun z(value: E_2)
    fun h(value: b0_2)
}
