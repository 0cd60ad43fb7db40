package callbacks

import android.view.Surface

/** Kind 3 releases the surface [target] once the camera is done with it. */
class ReleaseCallback(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : Runnable {
    override fun run() {
        (target as Surface).release()
    }
}
