// Stand-in for the Flutter engine's TextureRegistry (the engine is not rebuilt here): a surface
// producer that hands out a real Surface over a SurfaceTexture of the size set.
package io.flutter.view

import android.graphics.SurfaceTexture
import android.view.Surface

interface TextureRegistry {
    interface SurfaceProducer {
        val surface: Surface

        fun setCallback(callback: Callback)

        fun setSize(width: Int, height: Int)

        interface Callback {
            fun onSurfaceCleanup()
        }
    }

    /** A producer over one SurfaceTexture; [cleanUp] tells its callback that the surface goes. */
    class TextureProducer : SurfaceProducer {
        private val texture = SurfaceTexture(0)
        private var callback: SurfaceProducer.Callback? = null
        var width = 1
        var height = 1
        override val surface = Surface(texture)

        override fun setCallback(callback: SurfaceProducer.Callback) {
            this.callback = callback
        }

        override fun setSize(width: Int, height: Int) {
            this.width = width
            this.height = height
            texture.setDefaultBufferSize(width, height)
        }

        fun cleanUp() {
            callback?.onSurfaceCleanup()
        }
    }
}
