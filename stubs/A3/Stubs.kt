// Stand-in for the obfuscated library package A3 that app.callback.SwitchCallback names: the step
// run when a release or the repository's deinit finishes.
package A3

import M.E_2
import M.M_2

import f0.i_2

/** Id 11: camera [b] of repository [a] is released. Id 3: completes completer [b]. */
class b_2(private val a: Any?, private val b: Any?, private val id: Int) : Runnable {
    override fun run() {
        when (id) {
            11 -> {
                val repository = a as M_2
                synchronized(repository.a) {
                    repository.c.remove(b as E_2)
                    // The last release completes the repository's deinit.
                    if (repository.c.isEmpty()) {
                        repository.e?.set(null)
                        repository.e = null
                        repository.d = null
                    }
                }
            }

            3 -> (b as i_2?)?.set(null)
        }
    }
}
