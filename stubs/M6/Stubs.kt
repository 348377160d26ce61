// Stand-in for the obfuscated library package M6 that app.callback.SwitchCallback names: the
// factory of a component from its container.
package M6

interface b_2 {
    fun d(container: O6.b_2?): Any?
}
