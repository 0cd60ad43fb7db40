package app.scanner

import androidx.concurrent.futures.CallbackToFutureAdapter
import barcode.ScannerState
import cameracore.CameraRegistry

/** Kind 28 ends the throttle of a [ScannerState]. */
class PendingAction(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        (target as ScannerState).throttled = false
    }
}

/**
 * Kind 14: a camera of the registry [target] is released; when none is left releasing, the deinit
 * future completes. Any other kind completes the completer [value] with null.
 */
class ResultSetter(
    @JvmField val kind: Int,
    @JvmField val target: Any,
    @JvmField val value: Any,
) : Runnable {
    override fun run() {
        when (kind) {
            14 -> {
                val registry = target as CameraRegistry
                synchronized(registry.lock) {
                    registry.releasing.remove(value)
                    if (registry.releasing.isEmpty()) {
                        registry.deinitCompleter?.set(null)
                        registry.deinitCompleter = null
                        registry.deinitFuture = null
                    }
                }
            }
            else -> (value as CallbackToFutureAdapter.Completer<Any?>).set(null)
        }
    }
}
