// Stand-in for the camera device: images over a Bitmap, a reader that hands them out, and cameras
// whose release completes later on their own executor.
package device

import android.graphics.Bitmap
import androidx.concurrent.futures.CallbackToFutureAdapter
import cameracore.ImageSource
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor

/** One image the camera took; after [close] it holds none. */
class DeviceImage(private val bitmap: Bitmap, private val rotationDegrees: Int) : AutoCloseable {
    var closes = 0

    fun currentImage(): Bitmap? = if (closes == 0) bitmap else null

    fun rotation() = rotationDegrees

    override fun close() {
        closes++
    }
}

/** Holds the image last delivered until it is acquired. */
class DeviceReader : ImageSource {
    @Volatile var image: AutoCloseable? = null

    override fun acquireLatestImage() = image.also { image = null }
}

/** An open camera; [release] completes on [executor]. */
class DeviceCamera(private val executor: Executor) {
    fun release(): ListenableFuture<Any?> = CallbackToFutureAdapter.getFuture {
        executor.execute { it.set(null) }
        "release"
    }
}
