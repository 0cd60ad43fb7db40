package android.support.v4.media.session

import android.os.Looper
import androidx.concurrent.futures.CallbackToFutureAdapter
import concurrent.FutureResolver
import pending.FutureResult

@Suppress("ClassName")
object a_2 {
    /** Throws IllegalStateException unless called on the main thread. */
    @JvmStatic
    fun i() = check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }

    /** A future that [resolver] is handed the completer of. */
    @JvmStatic
    fun r(resolver: FutureResolver): FutureResult = CallbackToFutureAdapter.getFuture(resolver)
}
