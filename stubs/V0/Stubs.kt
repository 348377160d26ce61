// Stand-in for the obfuscated library package V0 that app.callback.SwitchCallback names: the
// source of events and the stats they update.
package V0

import N0.I_2

interface a_2

data class i_2(var o: I_2? = null, var w: Int = 0, var y: Int = 0, var z: Int = 0)
