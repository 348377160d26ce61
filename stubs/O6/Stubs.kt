// Stand-in for the obfuscated library package O6 that app.callback.SwitchCallback names: a
// component container and a component.
package O6

interface b_2

interface c_2
