package processing

import androidx.concurrent.futures.CallbackToFutureAdapter
import app.scanner.MultiCallback
import com.google.common.util.concurrent.ListenableFuture

/** A future that is completed by [set]. */
class SettableHandle {
    lateinit var completer: CallbackToFutureAdapter.Completer<Any?>

    @JvmField val future: ListenableFuture<Any?> = CallbackToFutureAdapter.getFuture(MultiCallback(this, 19))

    fun set(value: Any?) = completer.set(value)
}

/** An output surface whose [closeFuture] completes when it is closed. */
class OutputSurface {
    lateinit var closeCompleter: CallbackToFutureAdapter.Completer<Any?>

    @JvmField val closeFuture: ListenableFuture<Any?> = CallbackToFutureAdapter.getFuture(MultiCallback(this, 20))

    fun close() = closeCompleter.set(null)
}
