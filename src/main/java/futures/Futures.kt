package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import util.CameraUtils
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

object ImmediateFuture {
    /** A future already done with null. */
    @JvmField
    val NULL_FUTURE: ListenableFuture<Any?> = CallbackToFutureAdapter.getFuture { it.set(null) }
}

object FuturePropagation {
    /**
     * When [source] finishes, [completer] gets its value, its exception, or is cancelled. With
     * [propagateCancel], cancelling the completer's future also cancels [source].
     */
    @JvmStatic
    fun propagate(propagateCancel: Boolean, source: ListenableFuture<Any?>, completer: CallbackToFutureAdapter.Completer<Any?>, executor: Executor) {
        if (propagateCancel) {
            completer.addCancellationListener({ source.cancel(true) }, CameraUtils.directExecutor())
        }
        source.addListener({
            try {
                completer.set(source.get())
            } catch (e: CancellationException) {
                completer.setCancelled()
            } catch (e: ExecutionException) {
                completer.setException(e.cause ?: e)
            }
        }, executor)
    }
}
