// Stand-in for ML Kit's barcode scanner (its detector is native code that no JVM here loads): it
// hands the image's pixels on to ZXing and completes a Task with the barcodes found.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader

open class BarcodeScanner {
    /** The barcodes in [image]: an empty list when none is found, a failed task on error. */
    open fun process(image: InputImage): Task<List<Barcode>> = try {
        val bitmap = image.bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val binary = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        Tasks.forResult(GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(binary).map { Barcode(it.text) })
    } catch (e: NotFoundException) {
        Tasks.forResult(emptyList())
    } catch (e: Exception) {
        Tasks.forException(e)
    }
}

object BarcodeScanning {
    @JvmStatic
    fun getClient() = BarcodeScanner()
}
