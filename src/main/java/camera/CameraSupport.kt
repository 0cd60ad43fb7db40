/*
 * Inverts a bitmap's colours and forwards debug and warning messages to Android's log.
 */
package camera

import android.graphics.Bitmap
import android.util.Log

object CameraSupport {
    /** A new bitmap with the colours of [bitmap] inverted and its alpha kept. */
    @JvmStatic
    fun convertBitmap(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            // Flipping the low 24 bits inverts red, green and blue but keeps alpha, so 0xFF102030
            // becomes 0xFFEFDFCF.
            pixels[i] = pixels[i] xor 0x00FFFFFF
        }
        // The result is always ARGB_8888, whatever the input's config.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }
}
