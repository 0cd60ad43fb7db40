package barcode

import android.graphics.Bitmap
import camera.ImageAvailableFrame
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import kotlin.jvm.internal.Ref
import scanoptions.DetectionSpeed
import java.util.concurrent.atomic.AtomicBoolean

/** The scanner plugin's state: how frames are scanned and where results and errors go. */
class ScannerState(
    @JvmField var onResult: (List<Barcode>) -> Unit,
    @JvmField var onError: Reporter,
) {
    @JvmField var speed = DetectionSpeed.NORMAL

    /** Set while NORMAL speed waits [timeoutMs] before the next scan. */
    @JvmField var throttled = false
    @JvmField var timeoutMs = 250L
    @JvmField var invertImage = false
    @JvmField var imageConverter: (Bitmap, Int) -> Any = { image, rotation -> InputImage.fromBitmap(image, rotation) }
    @JvmField var scanner: BarcodeScanner? = BarcodeScanning.getClient()

    companion object {
        /** Releases a frame once only: recycles the converted bitmap, if any, and closes the frame. */
        @JvmStatic
        fun release(handled: AtomicBoolean, bitmapRef: Ref.ObjectRef<Any?>, frame: ImageAvailableFrame) {
            if (handled.compareAndSet(false, true)) {
                (bitmapRef.element as Bitmap?)?.recycle()
                frame.close()
            }
        }
    }
}
