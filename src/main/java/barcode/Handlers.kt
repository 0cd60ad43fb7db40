package barcode

import camera.ImageAvailableFrame
import com.google.android.gms.tasks.OnFailureListener
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import kotlin.jvm.internal.Ref
import java.util.concurrent.atomic.AtomicBoolean

/** Hands the barcodes found in a frame to the state's result callback, then releases the frame. */
class Listener(
    @JvmField val state: ScannerState,
    @JvmField val frame: ImageAvailableFrame,
    @JvmField val inputImage: InputImage,
    @JvmField val handled: AtomicBoolean,
    @JvmField val bitmapRef: Ref.ObjectRef<Any?>,
) {
    @Suppress("UNCHECKED_CAST")
    fun invoke(result: Any?) {
        state.onResult(result as List<Barcode>)
        ScannerState.release(handled, bitmapRef, frame)
    }
}

/** Reports a failed scan through the state's onError, then releases the frame. */
class FailureHandler(
    @JvmField val state: ScannerState,
    @JvmField val handled: AtomicBoolean,
    @JvmField val bitmapRef: Ref.ObjectRef<Any?>,
    @JvmField val frame: ImageAvailableFrame,
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        state.onError.invoke(e.localizedMessage ?: e.toString())
        ScannerState.release(handled, bitmapRef, frame)
    }
}
