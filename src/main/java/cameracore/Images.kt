package cameracore

/** A reader of camera images. */
fun interface ImageSource {
    /** The newest image, or null when there is none. */
    fun acquireLatestImage(): AutoCloseable?
}

/** Told when a reader has an image. */
interface ImageReadyListener {
    fun onImageAvailable(reader: ImageSource)
}
