/*
 * SwitchCallback puts many unrelated callback interfaces into one class. Each instance holds a
 * captured payload and an integer switchId, and each interface method casts the payload to the
 * type its branch expects, then dispatches on switchId. q runs an asynchronous shutdown that
 * releases repository entries and chains futures. f turns channel replies into Result values or a
 * handled flag, accept forwards samples, a applies the payload to a target, construct builds
 * instances reflectively, and e drains image readers. Callers must pair each switchId with the
 * matching payload type, since a mismatch throws ClassCastException at the cast.
 */
package app.callback

import G.A0
import G.J_2
import G.n0
import G.w0_2

import G2.H_2

import M.M_2
import M.f0_2
import M.g0_2

import N0.C_2
import N0.E_2
import N0.I_2
import N0.L_2

import N2.D_2

import U0.B_2

import W0.A_2

import android.util.Log

import com.google.common.util.concurrent.ListenableFuture

import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.reflect.ReflectionHelper

import g4.V_2
import g4.e0_2
import g4.r5_2

import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

import org.json.JSONException
import org.json.JSONObject

import p4.G_2
import p4.b0_2

import V0.a_2
import V0.i_2
import U0.c_2

/** Callback shared by several call sites; [switchId] selects the behaviour and [payload] is the captured value. */
class SwitchCallback (@JvmField val payload: Any?, @JvmField val switchId: Int) :
    ObjectConstructor<Any?>, f0.j_2, J_2, f0_2, J5.c_2, M6.b_2, Q0.g_2, Q0.l_2 {
    /**
     * The source argument is ignored; only payload and switchId are kept.
     */
    constructor (source: a_2?, payload: Any?, switchId: Int):this(payload, switchId)
    /**
     * The time argument is discarded and switchId is fixed at 25, which no when branch names, so
     * these instances always take each method's else path.
     */
    constructor (source: a_2?, payload: Any?, time: Long):this(payload, 25)

    /**
     * Only data is kept, under switchId 24, the branch of a that copies data.X into target.w;
     * info, error and canceled are dropped.
     */
    constructor (source: a_2?, info: k1.s_2?, data: h1.g_2?, error: IOException?, canceled: Boolean):this(data, 24)

    /**
     * Ignores container and returns the payload cast to O6.c_2, so a payload of any other non-null
     * type throws here.
     */
    override fun d(container: O6.b_2?): Any? {
        return payload as O6.c_2?
    }

    /**
     * Returns a label for the completer's future. Branch 2 starts a shutdown that finishes the
     * completer later through a listener, and branch 8 only stores the completer. Other ids pass
     * the payload future, the completer and an executor to R.f_2.e.
     */
    override fun q(completer: f0.i_2?): Any? {
        when (switchId) {
            2 -> {
                val owner = payload as G.y_2
                owner.n.f()
                if (owner.o.a()) {
                    val w = owner.o.getValue() as w0_2
                    // Under w.a, w.b is disabled, w.c emptied and w.d reset to -1 before any
                    // repository entries are released.
                    synchronized(w.a) {
                        w.b.disable()
                        w.c.clear()
                        w.d = -1
                    }
                }

                val repository = owner.a
                val lock = repository.a
                // The future is chosen under the repository lock. With no entries in b it is the
                // existing pending future d, or R.h.Z if none was made. Otherwise a pending future
                // is created once through a new SwitchCallback with id 8.
                val future: ListenableFuture<*> = synchronized (lock) {
                    if (repository.b.isEmpty()) {
                        repository.d ?: R.h.Z
                    } else {
                        var pending = repository.d
                        if (pending == null) {
                            pending = r5_2.a(SwitchCallback(repository, 8))
                            // Saved in d, so later calls reuse this future instead of creating
                            // another.
                            repository.d = pending
                        }
                        // Entries are copied to c before release starts. Each release future gets
                        // a listener built from the repository, the entry and id 11, run on
                        // e0_2.a().
                        repository.c.addAll(repository.b.values)
                        for (entry in repository.b.values) {
                            val release = entry.release()
                            release.addListener(A3.b_2(repository, entry, 11), e0_2.a())
                        }

                        // Clearing b means a second call with no new entries takes the empty
                        // branch and gets the same pending future back from d.
                        repository.b.clear()
                        pending
                    }
                }
                // The completer is finished only through this listener on owner.d; the returned
                // string just labels it.
                future.addListener(A3.b_2(owner, completer, 3), owner.d)
                return "CameraX shutdownInternal"
            }

            8 -> {
                val repository = payload as M_2
                synchronized(repository.a) {
                    // The completer is stored under the same lock used for the repository's state
                    // and is not completed here.
                    repository.e = completer
                    return "CameraRepository-deinit"
                }
            }

            else -> {
                val future = payload as ListenableFuture<*>

                R.f_2.e(false, future, completer, e0_2.a())
                return "nonCancellationPropagating[$future]"
            }
        }
    }

    /**
     * Forwards the value unchanged to the payload's b.
     */
    override fun b(value: A0?) {
        val target = payload as A_2

        target.b(value)
    }

    /**
     * Channel branches read a reply list: more than one element is treated as an error triple of
     * code, message and details, otherwise success. For example, ["code","msg",null] fails, while
     * [] or [x] succeeds. A non-list reply, null included, becomes a channel-error failure naming
     * the channel.
     */
    override fun f(reply: Any?) {
        when (switchId) {
            26 -> {
                val callback = payload as V5.h
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        callback.a(Result.failure<Unit>(V5.a_2(
                            reply[0] as String,
                            reply[1] as String,
                            reply[2] as String?)))
                    } else {
                        callback.a(Result.success(Unit))
                    }
                } else {
                    callback.a(Result.failure<Unit>(V5.a_2(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                        "")))
                }
               return
            }

            27 -> {
                val callback = payload as V5.f_2
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        callback.a(
                            Result.failure<Unit>(V5.a_2(
                            reply[0] as String,
                            reply[1] as String,
                            reply[2] as String?))
                        )
                    } else {
                        callback.a(Result.success(Unit))
                    }
                } else {
                    callback.a(
                        Result.failure<Unit>(V5.a_2(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.",
                        "")))
                }
            }

            28 -> {
                val callback = payload as V5.f_2
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        callback.a(Result.failure<Unit>(V5.a_2(
                        reply[0] as String,
                        reply[1] as String,
                        reply[2] as String?)))
                    } else {
                        callback.a(
                            Result.success(Unit))
                    }
                } else {
                    callback.a(Result.failure<Unit>(V5.a_2(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.",
                        "")))
                }
            }

            5 -> {
                // handled defaults to false, so a null reply, or JSON with no boolean "handled",
                // still reports false to the H_2 in payload.Y.
                var handled = false
                if (reply != null) {
                    try {
                        val message = reply as JSONObject
                        handled = message.getBoolean("handled")
                    } catch (e: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
                    }
                }
                ((payload as A_2).Y as H_2).f(handled)

                return
            }

            else -> {
               // Every id not listed above, 25 included, reports the ClientCertRequest channel
               // name on error.
               val callback = payload as V5.f_2
                if (reply is List<*>) {
                    if (reply.size > 1) {
                        callback.a(Result.failure<Unit>(V5.a_2(
                        reply[0] as String,
                        reply[1] as String,
                        reply[2] as String?)))
                    } else {
                        callback.a(Result.success(Unit))
                    }
                } else {
                    callback.a(Result.failure<Unit>(
                        V5.a_2(
                        "channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.",
                        "")))
                }
                return
            }
        }
    }

    override fun accept(value: Any?) {
        // The cast runs before dispatch, so every branch requires a P1.a_2 value.
        value as P1.a_2
        when (switchId) {
            9 -> {
                val sink = payload as P1.h
                // The sample pairs value.b with D_2.m(value.c, value.a).
                val sample = P1.g_2(value.b, D_2.m(value.c, value.a))

                sink.c.add(sample)
                val limit = sink.j
                // The sample is always appended to sink.c, but f runs only if limit is
                // -9223372036854775807 or value.d has reached limit. For example, with limit 1000,
                // d 999 is only queued, while d 1000 is also passed to f.
                if (limit == -9223372036854775807L || value.d >= limit) {
                    sink.f(sample)
                }

                return
            }

            else -> {
                // Other ids hand the value to the payload's b.
                val consumer = payload as G_2
                consumer.b(value)
                return
            }
        }
    }

    /**
     * Most ids call one method of an L_2 target with the payload. Ids 22, 23 and 24 write fields
     * of an i_2 target instead.
     */
    override fun a(target: Any?) {
        when (switchId) {
            16 -> {
                target as L_2
                val value = payload as N0.d_2
                target.D(value)

                return
            }

            23 -> {
                val stats = target as i_2
                val delta = payload as c_2

                // Adds rather than replaces, so repeated calls sum: y 10 with g 5 becomes 15.
                stats.y = stats.y + delta.g
                stats.z = stats.z + delta.e_2

                return
            }

            17 -> {
                target as L_2
                val value = payload as P0.c_2
                target.w(value)

                return
            }

            19 -> {
                target as L_2
                val value = payload as E_2
                target.z(value)

                return
            }

            24 -> {
                target as i_2
                val data = payload as h1.g_2
                val value = data.X
                // Overwrites w with the X field of the data kept by the five-argument constructor.
                target.w = value
            }

            15 -> {
                target as L_2
                val value = payload as C_2
                target.B(value)

                return
            }

            22 -> {
                target as i_2
                val value = payload as I_2
                target.o = value

                return
            }

            18 -> {
                target as L_2
                // Unlike 15, this passes the payload's a.W0 to B rather than the payload itself.
                target.B((payload as B_2).a.W0)

                return
            }

            20 -> {
                target as L_2
                val value = payload as b0_2
                target.h(value)
                return
            }

            else -> {
                // Other ids only cast target and change nothing, so a target of the wrong type
                // still throws.
                target as i_2
            }
        }
    }

    /**
     * Branch 0 calls a no-arg Constructor reflectively and rethrows each failure as
     * RuntimeException. InvocationTargetException is unwrapped to its cause so the constructor's
     * own exception is reported.
     */
    override fun construct(): Any? {
        when (switchId) {
            0 -> {
                val ctor = payload as Constructor<*>

                try {
                    return ctor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(ctor) + "' with no args",
                        e)
                } catch (e: InvocationTargetException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(ctor) + "' with no args",
                        e.cause)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e)
                }
            }

            else -> {
                // Other ids allocate the class through Gson's UnsafeAllocator, which bypasses
                // constructors, so fields keep their default values. Any failure is wrapped with
                // advice on making the type constructible.
                val type = payload as Class<*>
                try {
                    return UnsafeAllocator.INSTANCE.newInstance(type)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e)
                }
            }
        }
    }

    override fun e(reader: g0_2?) {
        when (switchId) {
            4 -> {
                val source = payload as n0
                // Z is incremented under source.X before h runs, so the count rises even if h
                // throws.
                synchronized(source.X) {
                    source.Z = source.Z + 1
                }
                source.h(reader)
                return
            }

            else -> {
                // The payload is only type-checked here. Any image acquired is logged and closed
                // at once rather than kept.
                payload as D3.b_2
                try {
                    val image = reader!!.acquireLatestImage()
                    g4.D_2.a("CaptureNode", "OnImageAvailableListener: mCurrentRequest ID = null, image.isNull = ${image == null}")
                    if (image != null) {
                        V_2.a()
                        g4.D_2.k(
                            "CaptureNode",
                            "Discarding ImageProxy which was inadvertently acquired: $image")
                        image.close()
                    }
                } catch (ignored: IllegalStateException) {
                    return
                }
            }
        }
    }
}
