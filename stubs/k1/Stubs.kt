// Stand-in for the obfuscated library package k1 that app.callback.SwitchCallback names: the
// information about a load.
package k1

interface s_2
