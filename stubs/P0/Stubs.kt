// Stand-in for the obfuscated library package P0 that app.callback.SwitchCallback names: a value
// handed to a player listener.
package P0

interface c_2
