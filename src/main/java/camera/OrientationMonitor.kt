package camera

import android.content.Context
import android.view.OrientationEventListener
import android.view.Surface

/** Follows the device's orientation and tells [observers] each new display rotation. */
class OrientationMonitor(context: Context) {
    @JvmField val lock = Any()
    @JvmField val observers = ArrayList<(Int) -> Unit>()

    /** The last rotation told, or -1. */
    @JvmField var lastRotation = -1

    @JvmField val listener = object : OrientationEventListener(context) {
        override fun onOrientationChanged(orientation: Int) {
            if (orientation == ORIENTATION_UNKNOWN) return
            val rotation = when (orientation) {
                in 45..134 -> Surface.ROTATION_270
                in 135..224 -> Surface.ROTATION_180
                in 225..314 -> Surface.ROTATION_90
                else -> Surface.ROTATION_0
            }
            val told = synchronized(lock) {
                if (rotation == lastRotation) return
                lastRotation = rotation
                ArrayList(observers)
            }
            told.forEach { it(rotation) }
        }
    }

    init {
        listener.enable()
    }
}
