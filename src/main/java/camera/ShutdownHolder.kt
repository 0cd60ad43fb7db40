package camera

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import app.scanner.MultiCallback
import cameracore.CameraRegistry
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** What the camera shuts down: its worker, its orientation monitor and its open cameras. */
class ShutdownHolder(
    context: Context,
    @JvmField val cameraRegistry: CameraRegistry,
    @JvmField val executor: Executor,
) {
    @JvmField val worker: ExecutorService = Executors.newSingleThreadExecutor()
    @JvmField val orientationState: Lazy<OrientationMonitor> = lazy { OrientationMonitor(context) }

    /** Completes with null once every open camera is released. */
    fun shutdown(): ListenableFuture<Any?> = CallbackToFutureAdapter.getFuture(MultiCallback(this, 7))
}
