/*
 * Exercises MultiCallback in its roles here: instance factory, token-response reader, task
 * completion listener and plain adapter. Each test wraps a small target with a kind number, fires
 * one callback, and asserts on what the target recorded or what was thrown.
 */
package app.scanner

import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import barcode.Reporter
import com.google.android.gms.tasks.Tasks
import functions.Mapper
import futures.ImmediateFuture
import lambdas.VoidAction
import messaging.FutureCompleter
import messaging.WakeLocks
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plugin.ResultCallback
import java.io.IOException
import java.util.concurrent.*

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {
    // The default value gives the class a no-argument constructor, and Failing's default throws
    // "refused" whenever that constructor runs.
    class Plain(val made: Boolean = true)

    class Failing(val made: Boolean = error("refused"))

    @Test
    fun instancesAreConstructedOrAllocated() {
        /**
         * Kind 17 with a constructor runs it, so made is true; a throwing constructor fails with
         * the thrown error as the cause.
         */
        assertTrue((MultiCallback(Plain::class.java.getDeclaredConstructor(), 17).createInstance() as Plain).made)
        val failure = runCatching { MultiCallback(Failing::class.java.getDeclaredConstructor(), 17).createInstance() }.exceptionOrNull()!!
        assertEquals("Failed to invoke constructor 'app.scanner.CallbacksTest\$Failing()' with no args", failure.message)
        assertEquals("refused", failure.cause!!.message)
        /**
         * Given a class, the instance is made without running a constructor, so made keeps the JVM
         * default of false.
         */
        assertFalse((MultiCallback(Plain::class.java, 0).createInstance() as Plain).made)
        assertTrue(runCatching { MultiCallback(Runnable::class.java, 0).createInstance() }.exceptionOrNull()!!.message!!.startsWith("Unable to create"))
    }

    @Test
    fun tokenResponseGivesTheTokenOrItsError() {
        // With no pairs the helper passes a null bundle, and it returns the token or the thrown
        // message.
        fun token(vararg pairs: Pair<String, String>?): String = runCatching {
            val bundle = if (pairs.isEmpty()) null else Bundle().apply { pairs.forEach { if (it != null) putString(it.first, it.second) } }
            MultiCallback(Any(), 0).then(Tasks.forResult(bundle)) as String
        }.getOrElse { it.message!! }
        // registration_id beats unregistered, which beats error.
        assertEquals("t", token("registration_id" to "t", "unregistered" to "u", "error" to "e"))
        assertEquals("u", token("unregistered" to "u", "error" to "e"))
        // "RST" maps to INSTANCE_ID_RESET, while TOO_MANY comes back unchanged.
        assertEquals("INSTANCE_ID_RESET", token("error" to "RST"))
        assertEquals("TOO_MANY", token("error" to "TOO_MANY"))
        // token(null) gives an empty Bundle because the null pair is skipped; with no keys, as
        // with a null bundle, the answer is SERVICE_NOT_AVAILABLE.
        assertEquals("SERVICE_NOT_AVAILABLE", token(null))
        assertEquals("SERVICE_NOT_AVAILABLE", token())
        val failed = IOException("offline")
        // A failed task's exception is rethrown as the same object.
        assertSame(failed, runCatching { MultiCallback(Any(), 0).then(Tasks.forException(failed)) }.exceptionOrNull())
    }

    @Test
    fun completionsReachTheirTargets() {
        val lock = RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)!!
            .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "test").apply { acquire() }
        // Id 7 in the extra ties the intent to this held lock, which kind 13's completion must
        // release.
        WakeLocks.locks[7] = lock
        MultiCallback(Intent().putExtra(WakeLocks.EXTRA_WAKE_LOCK_ID, 7), 13).onComplete(Tasks.forResult(null))
        assertFalse(lock.isHeld)
        val completer = FutureCompleter()
        MultiCallback(completer, 14).onComplete(Tasks.forResult(null))
        assertTrue(completer.taskSource.task.isSuccessful)
        val interrupts = ArrayList<Boolean>()
        val scheduled = Executors.newSingleThreadScheduledExecutor().schedule<Any?>({ null }, 1, TimeUnit.HOURS)
        // Records the interrupt flag instead of cancelling, so kind 0 can be seen cancelling once
        // without interrupt.
        val future = object : ScheduledFuture<Any?> by scheduled {
            override fun cancel(mayInterruptIfRunning: Boolean) = interrupts.add(mayInterruptIfRunning)
        }
        MultiCallback(future, 0).onComplete(Tasks.forResult(null))
        assertEquals(listOf(false), interrupts)

        val results = ArrayList<Any?>()
        val plugin = object : ResultCallback {
            override fun succeed() = results.add("done").let {}

            override fun succeedWith(value: Any?) = results.add(value).let {}

            override fun fail(e: Exception?) = results.add(e!!.message).let {}
        }
        // Kind 4 reports bare success and kind 5 passes the value on; both forward a failure's
        // message.
        for (kind in 4..5) {
            MultiCallback(plugin, kind).onComplete(Tasks.forResult("value"))
            MultiCallback(plugin, kind).onComplete(Tasks.forException(Exception("failed $kind")))
        }
        assertEquals(listOf("done", "failed 4", "value", "failed 5"), results)
    }

    @Test
    fun adaptersPassTheirValueOn() {
        val seen = ArrayList<Any?>()
        // Kind-0 adapters hand their argument on unchanged, and the Reporter gets the exception's
        // message.
        MultiCallback(Reporter { seen.add(it) }, 0).onFailure(Exception("bad"))
        MultiCallback(Mapper { seen.add(it) }, 0).onSuccess("success")
        MultiCallback(VoidAction { seen.add(it); null }, 0).convert("converted")
        assertSame(ImmediateFuture.NULL_FUTURE, MultiCallback(Mapper { seen.add(it); ImmediateFuture.NULL_FUTURE }, 0).apply("applied"))
        assertEquals(listOf("bad", "success", "converted", "applied"), seen)
    }
}
