package surfaces

import camera.PreviewRequest
import io.flutter.view.TextureRegistry

/** Kind 24: when the producer cleans its surface up, the preview request [target] is invalidated. */
class SurfaceCallback(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : TextureRegistry.SurfaceProducer.Callback {
    override fun onSurfaceCleanup() {
        (target as PreviewRequest).invalidate()
    }
}
