package camera

import cameracore.ImageSource

/** Keeps the images that readers deliver, in order. */
class ImageQueue {
    @JvmField val lock = Any()

    /** Images announced so far, raised under [lock]. */
    @JvmField var queuedCount = 0
    @JvmField val images = ArrayDeque<AutoCloseable>()

    /** Takes the image from [reader] and keeps it in the queue. */
    fun onImageReady(reader: ImageSource) {
        val image = reader.acquireLatestImage() ?: return
        synchronized(lock) { images.addLast(image) }
    }
}
