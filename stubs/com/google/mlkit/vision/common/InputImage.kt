// Stand-in for ML Kit's InputImage (its AARs and native code can't load here): a bitmap and the
// rotation it was taken at.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(
    @JvmField val bitmap: Bitmap,
    @JvmField val rotationDegrees: Int,
) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap, rotationDegrees)
    }
}
