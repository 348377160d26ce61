// Stand-in for the obfuscated library package G4 that app.callback.SwitchCallback names: reflection
// helpers, handing on to Gson's.
package G4

import com.google.gson.internal.reflect.ReflectionHelper

import java.lang.reflect.Constructor

object c_2 {
    /** The Java specification version, on which reflective access depends. */
    @JvmField
    val a: String? = System.getProperty("java.specification.version")

    fun b(ctor: Constructor<*>): String = ReflectionHelper.constructorToString(ctor)
}
