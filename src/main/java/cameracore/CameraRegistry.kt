package cameracore

import concurrent.ResultCompleter
import device.DeviceCamera
import pending.FutureResult

/** The open cameras by id, and those being released at shutdown. All fields are guarded by [lock]. */
class CameraRegistry {
    @JvmField val lock = Any()
    @JvmField val cameras = LinkedHashMap<String, DeviceCamera>()
    @JvmField val releasing = HashSet<DeviceCamera>()

    /** Completes when every releasing camera is released; null when none is. */
    @JvmField var deinitFuture: FutureResult? = null
    @JvmField var deinitCompleter: ResultCompleter? = null
}
