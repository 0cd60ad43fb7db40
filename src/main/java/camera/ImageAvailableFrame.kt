package camera

import device.DeviceImage

/** A frame from the camera: [source] holds its image, [info] its rotation; [close] gives it back. */
class ImageAvailableFrame(@JvmField val source: DeviceImage) : AutoCloseable {
    @JvmField val info = source

    override fun close() = source.close()
}
