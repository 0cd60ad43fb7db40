package cameracore

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import device.DeviceCamera

/** The open cameras by id, and those being released at shutdown. All fields are guarded by [lock]. */
class CameraRegistry {
    @JvmField val lock = Any()
    @JvmField val cameras = LinkedHashMap<String, DeviceCamera>()
    @JvmField val releasing = HashSet<DeviceCamera>()

    /** Completes when every releasing camera is released; null when none is. */
    @JvmField var deinitFuture: ListenableFuture<Any?>? = null
    @JvmField var deinitCompleter: CallbackToFutureAdapter.Completer<Any?>? = null
}
