package processing

import androidx.concurrent.futures.CallbackToFutureAdapter
import app.scanner.MultiCallback
import concurrent.ResultCompleter
import pending.FutureResult

/** A future that is completed by [set]. */
class SettableHandle {
    lateinit var completer: ResultCompleter

    @JvmField val future: FutureResult = CallbackToFutureAdapter.getFuture(MultiCallback(this, 19))

    fun set(value: Any?) = completer.set(value)
}

/** An output surface whose [closeFuture] completes when it is closed. */
class OutputSurface {
    lateinit var closeCompleter: ResultCompleter

    @JvmField val closeFuture: FutureResult = CallbackToFutureAdapter.getFuture(MultiCallback(this, 20))

    fun close() = closeCompleter.set(null)
}
