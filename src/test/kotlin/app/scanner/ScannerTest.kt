/*
 * Drives ScannerState frame by frame through MultiCallback, feeding it QR codes drawn with ZXing
 * and collecting decoded texts in `found` and error messages in `errors`. Each scan runs the main
 * looper to idle so that posted results land before the assertions. It then returns the frame's
 * close count, which every test expects to be exactly 1.
 */
package app.scanner

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import barcode.ScannerState
import camera.ImageAvailableFrame
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import device.DeviceImage
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scanoptions.DetectionSpeed
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScannerTest {
    private val found = ArrayList<String?>()
    private val errors = ArrayList<String>()
    private val state = ScannerState({ codes -> codes.mapTo(found) { it.rawValue } }, { errors.add(it) })

    private fun qr(text: String, dark: Int = Color.BLACK, light: Int = Color.WHITE): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 100, 100)
        // Index `it` maps to column it % 100 and row it / 100, the row-major order in which
        // createBitmap reads the 10000 pixels.
        return Bitmap.createBitmap(IntArray(10000) { if (matrix[it % 100, it / 100]) dark else light }, 100, 100, Bitmap.Config.ARGB_8888)
    }

    /** Scans one frame of [bitmap]; returns how often the frame was closed. */
    private fun scan(bitmap: Bitmap, callback: MultiCallback = MultiCallback(state, 0)): Int {
        val image = DeviceImage(bitmap, 0)
        callback.processImage(ImageAvailableFrame(image))
        // Idling lets results posted to the main thread reach the callbacks before the close count
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        return image.closes
    }

    private fun failWith(task: Task<List<Barcode>>) = object : BarcodeScanner() {
        override fun process(image: InputImage) = task
    }

    @Test
    fun frameWithCodeReportsItsTextAndIsClosedOnce() {
        state.speed = DetectionSpeed.UNRESTRICTED
        assertEquals(1, scan(qr("order 42")))
        // Wrapping one MultiCallback in another, built with 8, still decodes the code and closes
        // the frame once.
        assertEquals(1, scan(qr("wrapped"), MultiCallback(MultiCallback(state, 0), 8)))
        // A blank bitmap yields no code, so nothing joins `found`, yet the frame is still closed.
        assertEquals(1, scan(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
        assertEquals(listOf("order 42", "wrapped"), found)
    }

    @Test
    fun normalSpeedSkipsFramesUntilTheTimeoutPasses() {
        assertEquals(1, scan(qr("a")))
        // Without UNRESTRICTED, a frame that arrives inside the timeout after a hit is skipped: b
        // is never reported but is still closed.
        assertEquals(1, scan(qr("b")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(state.timeoutMs))
        assertEquals(1, scan(qr("c")))
        assertEquals(listOf("a", "c"), found)
    }

    @Test
    fun invertedImageFindsLightOnDarkCode() {
        state.invertImage = true
        // The code here is light on a dark background, and with invertImage set it still decodes.
        assertEquals(1, scan(qr("inverse", Color.WHITE, Color.BLACK)))
        assertEquals(listOf("inverse"), found)
    }

    @Test
    fun failuresAreReportedAndEachFrameReleasedOnce() {
        state.speed = DetectionSpeed.UNRESTRICTED
        state.imageConverter = { _, _ -> throw IllegalStateException("no converter") }
        assertEquals(1, scan(qr("x")))
        state.imageConverter = { image, rotation -> InputImage.fromBitmap(image, rotation) }
        state.scanner = failWith(Tasks.forException(IllegalArgumentException("scan failed")))
        assertEquals(1, scan(qr("x")))
        state.scanner = failWith(Tasks.forCanceled())
        // The canceled task and the null scanner add nothing to `errors`, unlike the throwing
        // converter and the failed task.
        assertEquals(1, scan(qr("x")))
        state.scanner = null
        assertEquals(1, scan(qr("x")))
        assertEquals(listOf("no converter", "scan failed"), errors)
        assertEquals(emptyList<String>(), found)
    }
}
