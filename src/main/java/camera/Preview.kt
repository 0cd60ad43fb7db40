package camera

import android.util.Size
import android.view.Surface
import java.util.concurrent.Executor

/** The camera's request for a preview surface of [resolution]. */
class PreviewRequest(@JvmField val resolution: Size) {
    /** The surface the camera draws to; null once the request is invalidated. */
    @JvmField var surface: Surface? = null
    private var executor: Executor? = null
    private var onDone: Runnable? = null

    fun supplySurface(surface: Surface, executor: Executor, onDone: Runnable) {
        this.surface = surface
        this.executor = executor
        this.onDone = onDone
    }

    /** The camera stops drawing to the supplied surface, and its onDone runs on its executor. */
    fun invalidate() {
        val done = onDone ?: return
        surface = null
        onDone = null
        executor!!.execute(done)
    }
}

/** Provides the surface that a [PreviewRequest] asks for. */
interface SurfaceRequestListener {
    fun provideSurface(request: PreviewRequest)
}
