// Stand-in for the obfuscated library package N2 that app.callback.SwitchCallback names: the
// encoder of cues.
package N2

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

object D_2 {
    /** Encodes the duration, the count of cues and each cue's text. */
    fun m(cues: List<*>, durationUs: Long): ByteArray {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use { out ->
            out.writeLong(durationUs)
            out.writeInt(cues.size)
            cues.forEach { out.writeUTF(it.toString()) }
        }
        return bytes.toByteArray()
    }
}
