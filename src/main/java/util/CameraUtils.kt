package util

import android.graphics.Bitmap
import android.os.Looper
import camera.ImageAvailableFrame
import java.util.concurrent.Executor

object CameraUtils {
    /** A bitmap copy of the frame's image, which the caller owns. */
    @JvmStatic
    fun toBitmap(frame: ImageAvailableFrame): Bitmap =
        frame.source.currentImage()!!.copy(Bitmap.Config.ARGB_8888, false)

    /** Throws IllegalStateException unless called on the main thread. */
    @JvmStatic
    fun checkMainThread() = check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }

    /** Runs each task at once on the calling thread. */
    @JvmStatic
    fun directExecutor() = Executor { it.run() }
}
