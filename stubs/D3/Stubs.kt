// Stand-in for the obfuscated library package D3 that app.callback.SwitchCallback names: the node
// that captures images.
package D3

interface b_2
