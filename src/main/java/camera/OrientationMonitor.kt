package camera

import android.content.Context
import android.view.OrientationEventListener

/** Follows the device's orientation and tells [observers] each new display rotation. */
class OrientationMonitor(context: Context) {
    @JvmField val lock = Any()
    @JvmField val observers = ArrayList<(Int) -> Unit>()

    /** The last rotation told, or -1. */
    @JvmField var lastRotation = -1

    @JvmField val listener = object : OrientationEventListener(context) {
        override fun onOrientationChanged(orientation: Int) {
            if (orientation == ORIENTATION_UNKNOWN) return
            // 45..134 degrees is ROTATION_270, 135..224 ROTATION_180, 225..314 ROTATION_90.
            val rotation = (4 - (orientation + 45) / 90 % 4) % 4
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
