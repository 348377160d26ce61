// Stand-in for the obfuscated library package D4 that app.callback.SwitchCallback names: an object
// constructor and an allocator that makes instances without a constructor.
package D4

import com.google.gson.internal.UnsafeAllocator

/** Makes an instance of a type. */
interface q_2 {
    fun g(): Any?
}

/** Allocates instances without running a constructor; hands on to Gson's allocator. */
class y_2 private constructor() {
    fun a(type: Class<*>): Any? = UnsafeAllocator.INSTANCE.newInstance(type)

    companion object {
        @JvmField
        val a = y_2()
    }
}
