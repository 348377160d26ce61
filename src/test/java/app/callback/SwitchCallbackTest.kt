/*
 * Robolectric tests for SwitchCallback, which is built from a payload and an integer id and
 * behaves differently for each id. Each test builds the payload that a given id expects and calls
 * one method. It then checks the visible effect: values recorded by stub payloads, completed
 * futures, logged warnings or thrown exceptions. Futures are SettableFutures passed in through
 * completer, and ShadowLog captures the log output.
 */
package app.callback

import G.A0
import G.n0
import G.w0_2
import G.y_2

import M.E_2
import M.M_2
import M.g0_2

import N0.C_2
import N0.L_2

import P1.a_2
import P1.g_2
import P1.h

import V0.i_2

import android.util.Log
import android.view.OrientationEventListener

import com.google.common.util.concurrent.SettableFuture

import java.lang.reflect.Proxy
import java.util.concurrent.Executor

import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SwitchCallbackTest {

    /** Its constructor always fails. */
    class Boom {
        init {
            // error throws IllegalStateException with the message "boom", which the construct test
            // expects to find as the cause.
            error("boom")
        }
    }

    /**
     * Each test that needs a completer builds it here from its own SettableFuture, then asserts on
     * that future's isDone or get.
     */
    private fun completer(future: SettableFuture<Any?>) = f0.i_2(future)

    /** A receiver of values whose Y is [handler]. */
    private fun receiver(handler: Any?, got: MutableList<A0?> = ArrayList()) = object : W0.A_2 {
        // Y holds the handler that the key-event test reads back; the other tests leave it null.
        override val Y = handler

        // Records each value passed to b, so the test can compare the list afterwards.
        override fun b(value: A0?) {
            got.add(value)
        }
    }

    @Test
    fun dHandsBackTheComponent() {
        val component = object : O6.c_2 {}
        // With id 1, d returns the payload itself, whatever argument it is given.
        assertSame(component, SwitchCallback(component, 1).d(object : O6.b_2 {}))
    }

    @Test
    fun shutdownCompletesOnlyAfterEveryRelease() {
        var disabled = false
        var stopped = false
        val listener = object : OrientationEventListener(RuntimeEnvironment.getApplication()) {
            override fun onOrientationChanged(orientation: Int) {}

            override fun disable() {
                disabled = true
            }
        }
        // Given a one-entry map and 90, so the test can see the shutdown reset them: c empty and d
        // at -1.
        val w = w0_2(Any(), listener, mutableMapOf(1 to 2), 90)
        val holder = object : y_2.Holder {
            override fun a() = true

            override fun getValue() = w
        }
        val repository = M_2()
        // Two pending releases keyed "0" and "1"; the shutdown future must stay open until both
        // are set.
        val releases = List(2) { SettableFuture.create<Any?>() }
        releases.forEachIndexed { i, release -> repository.b["$i"] = E_2 { release } }
        // The direct Executor runs listeners on the calling thread, so each set() below takes
        // effect before the next assertion.
        val owner = y_2({ stopped = true }, holder, repository, Executor { it.run() })
        val shutdown = SettableFuture.create<Any?>()

        // With id 2, q returns a description string. It also disables the listener, runs the stop
        // lambda and empties the repository's map at once; only completion waits on the releases.
        assertEquals("CameraX shutdownInternal", SwitchCallback(owner, 2).q(completer(shutdown)))
        assertTrue(disabled && stopped && w.c.isEmpty() && w.d == -1 && repository.b.isEmpty())
        completer(releases[0]).set(null)
        // One release out of two is not enough.
        assertFalse(shutdown.isDone)
        completer(releases[1]).set(null)
        // The last release completes the shutdown and leaves the repository's c empty too.
        assertTrue(shutdown.isDone && repository.c.isEmpty())

        // With nothing left to release, a second shutdown completes at once.
        val again = SettableFuture.create<Any?>()
        SwitchCallback(owner, 2).q(completer(again))
        assertTrue(again.isDone)
    }

    @Test
    fun otherIdsPassTheFutureResultToTheCompleter() {
        val source = SettableFuture.create<Any?>()
        val target = SettableFuture.create<Any?>()
        // Any other id, here 7, treats the payload as a future. q returns a description that names
        // it and does not complete the target yet.
        assertEquals("nonCancellationPropagating[$source]", SwitchCallback(source, 7).q(completer(target)))
        assertFalse(target.isDone)
        completer(source).set("done")
        // Once the source completes, its value reaches the target unchanged.
        assertEquals("done", target.get())
    }

    @Test
    fun bHandsTheValueToThePayload() {
        val got = ArrayList<A0?>()
        val value = object : A0 {}
        // Id 0 passes the value to the payload's b unchanged.
        SwitchCallback(receiver(null, got), 0).b(value)
        assertEquals(listOf(value), got)
    }

    /** What the callback of [id] receives for [reply]. */
    private fun replyResult(id: Int, reply: Any?): Result<Unit> {
        var result: Result<Unit>? = null
        // Id 26 needs a V5.h callback and each other channel id a V5.f_2; both store the Result
        // they receive.
        val callback: Any = if (id == 26) V5.h { result = it } else V5.f_2 { result = it }
        // f delivers the reply before it returns, so result is already set; !! fails the test
        // otherwise.
        SwitchCallback(callback, id).f(reply)
        return result!!
    }

    @Test
    fun channelReplyBecomesSuccessErrorOrChannelError() {
        // Each id maps to text that its channel-error message must contain.
        val channels = mapOf(
            26 to "removeStrongReference", 27 to "AndroidMessage", 28 to "Certificate", 3 to "ClientCertRequest")
        for ((id, channel) in channels) {
            // A three-element reply list becomes an error that carries code, message and details
            // in that order.
            val error = replyResult(id, listOf("code", "message", null)).exceptionOrNull() as V5.a_2
            assertEquals(listOf("code", "message", null), listOf(error.code, error.message, error.details))
            // A one-element list counts as success.
            assertTrue(replyResult(id, listOf("only")).isSuccess)
            // A reply that is not a list becomes a "channel-error" failure.
            val failure = replyResult(id, "not a list").exceptionOrNull() as V5.a_2
            assertEquals("channel-error", failure.code)
            assertTrue(failure.message!!.contains(channel))
        }
    }

    @Test
    fun keyEventHandledReachesTheHandler() {
        val handled = ArrayList<Boolean>()
        val payload = receiver(G2.H_2 { handled.add(it) })
        // A true "handled" field gives true; an empty object and null both give false.
        for (reply in listOf(JSONObject("{\"handled\":true}"), JSONObject("{}"), null)) {
            SwitchCallback(payload, 5).f(reply)
        }
        assertEquals(listOf(true, false, false), handled)
    }

    @Test
    fun sampleSinkAddsEverySampleAndForwardsByTheLimit() {
        val forwarded = ArrayList<g_2>()
        val sink = object : h(-9223372036854775807L) {
            override fun f(sample: g_2) {
                forwarded.add(sample)
            }
        }
        val cues = listOf("one", "two")
        // The first sample is added at the starting limit. Then j is raised to 2000 and two more
        // samples follow.
        SwitchCallback(sink, 9).accept(a_2(500, 1000, cues, 1500))
        sink.j = 2000
        SwitchCallback(sink, 9).accept(a_2(500, 1000, cues, 1500))
        SwitchCallback(sink, 9).accept(a_2(500, 1500, cues, 2000))

        // All three samples are stored in c, but only the first and third reach f.
        assertEquals(listOf(sink.c[0], sink.c[2]), forwarded)
        // Each stored sample's a is the second argument given to a_2.
        assertEquals(listOf(1000L, 1000L, 1500L), sink.c.map { it.a })
        // The first stored sample's b equals N2.D_2.m applied to the cues and 500.
        assertArrayEquals(N2.D_2.m(cues, 500), sink.c[0].b)

        val handedOn = ArrayList<Any?>()
        // With id 1, accept passes the sample to the payload unchanged.
        SwitchCallback(p4.G_2 { handedOn.add(it) }, 1).accept(a_2(1, 2, cues, 3))
        assertEquals(listOf(a_2(1, 2, cues, 3)), handedOn)
    }

    @Test
    fun aCallsTheListenerForIds15To20() {
        val calls = ArrayList<Pair<String, Any?>>()
        // A dynamic proxy records the name and first argument of each listener call, so no real
        // L_2 is needed.
        val listener = Proxy.newProxyInstance(L_2::class.java.classLoader, arrayOf(L_2::class.java)) { _, m, args ->
            calls.add(m.name to args[0])
            null
        } as L_2
        val c = object : C_2 {}
        val payloads = listOf(
            c, object : N0.d_2 {}, object : P0.c_2 {}, U0.B_2(U0.B_2.State(c)), object : N0.E_2 {}, object : p4.b0_2 {})
        // Ids 15 through 20 take the six payloads in order.
        payloads.forEachIndexed { i, payload -> SwitchCallback(payload, 15 + i).a(listener) }
        val methods = listOf("B", "D", "w", "B", "z", "h")
        // Id 18 hands B the C_2 from inside its U0.B_2 State, the same c that id 15 passes. The
        // others pass the payload itself.
        assertEquals(methods.zip(listOf(c, payloads[1], payloads[2], c, payloads[4], payloads[5])), calls)
    }

    @Test
    fun aUpdatesStatsAndOtherIdsOnlyCheckTheType() {
        val stats = i_2(y = 1, z = 2)
        val format = object : N0.I_2 {}
        SwitchCallback(format, 22).a(stats)
        SwitchCallback(U0.c_2(3, 4), 23).a(stats)
        SwitchCallback(null, null, h1.g_2(7), null, false).a(stats)
        SwitchCallback(null, Any(), 1L).a(stats)
        // Ids 22 and 23 and the two other constructors each change stats, and the combined result
        // must equal i_2(format, 7, 4, 6).
        assertEquals(i_2(format, 7, 4, 6), stats)
        // Id 21 casts its argument, so a plain Object throws ClassCastException.
        assertThrows(ClassCastException::class.java) { SwitchCallback(null, 21).a(Any()) }
    }

    @Test
    fun constructCallsTheNoArgConstructorOrWrapsTheFailure() {
        // Id 0 invokes a public no-arg constructor.
        assertTrue(SwitchCallback(StringBuilder::class.java.getConstructor(), 0).construct() is StringBuilder)
        // Three failing constructors: one that throws, one on the abstract Number class, and the
        // private one of Collections.
        val failures = listOf(Boom::class.java.getConstructor(), Number::class.java.getConstructor(),
            java.util.Collections::class.java.getDeclaredConstructor()).map {
            assertThrows(RuntimeException::class.java) { SwitchCallback(it, 0).construct() }
        }
        // The constructor's own exception is passed on, not its reflective wrapper.
        assertEquals("boom", failures[0].cause?.message)
        // The wrapper's message names the constructor that failed.
        assertTrue(failures[0].message!!.startsWith("Failed to invoke constructor '"))
        assertTrue(failures[1].cause is InstantiationException)
        assertTrue(failures[2].cause is IllegalAccessException)
    }

    @Test
    fun otherIdsAllocateWithoutAConstructor() {
        // Any other id creates the object without running a constructor, so even Boom's failing
        // init is skipped.
        assertTrue(SwitchCallback(Boom::class.java, 1).construct() is Boom)
        val failure = assertThrows(RuntimeException::class.java) { SwitchCallback(Class::class.java, 1).construct() }
        // Class itself cannot be created this way; the failure is a RuntimeException with an
        // "Unable to create instance of" message.
        assertTrue(failure.message!!.startsWith("Unable to create instance of"))
    }

    @Test
    fun eCountsUnderTheLockAndHandsTheReaderOn() {
        val seen = ArrayList<g0_2?>()
        val source = object : n0() {
            override fun h(reader: g0_2?) {
                seen.add(reader)
            }
        }
        val reader = g0_2 { null }
        // With id 4, e raises the source's Z by one and passes the same reader to h.
        SwitchCallback(source, 4).e(reader)
        assertEquals(1, source.Z)
        assertEquals(listOf(reader), seen)
    }

    @Test
    fun otherIdsCloseAndLogAnInadvertentlyAcquiredImage() {
        val node = object : D3.b_2 {}
        var closed = 0
        // With id 1, e closes an image the reader returns, ignores null and does not pass on the
        // reader's exception.
        SwitchCallback(node, 1).e { AutoCloseable { closed++ } }
        SwitchCallback(node, 1).e { null }
        SwitchCallback(node, 1).e { throw IllegalStateException("no image") }
        assertEquals(1, closed)
        val warnings = ShadowLog.getLogsForTag("CaptureNode").filter { it.type == Log.WARN }
        // There is exactly one warning under CaptureNode, so neither the null reader nor the
        // throwing one logs a warning.
        assertTrue(warnings.single().msg.startsWith("Discarding ImageProxy"))
    }
}
