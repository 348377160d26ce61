// Stand-in for the obfuscated library package h1 that app.callback.SwitchCallback names: the data
// of a load, with its type [g_2.X].
package h1

data class g_2(val X: Int)
