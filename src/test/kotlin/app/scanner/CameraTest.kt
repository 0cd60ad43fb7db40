/*
 * Checks camera plumbing under Robolectric: preview surfaces, image queuing, camera shutdown with
 * orientation monitoring, and future propagation, each reached through MultiCallback or the
 * classes it drives.
 */
package app.scanner

import android.graphics.Bitmap
import android.util.Size
import androidx.concurrent.futures.CallbackToFutureAdapter
import barcode.ScannerState
import camera.*
import cameracore.CameraRegistry
import device.*
import futures.FuturePropagation
import io.flutter.view.TextureRegistry
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import processing.OutputSurface
import processing.SettableHandle
import util.CameraUtils
import java.io.IOException
import java.util.concurrent.ExecutionException

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun previewSurfaceIsSizedSuppliedAndReleasedOnCleanup() {
        // Compared at the end, this shows that providing and cleaning up a surface starts no
        // thread.
        val threads = Thread.getAllStackTraces().keys
        val producer = TextureRegistry.TextureProducer()
        val request = PreviewRequest(Size(640, 480))
        // The producer is sized to the request's resolution, and its surface is supplied to the
        // request.
        MultiCallback(ScannerState({}, {}), producer).provideSurface(request)
        assertEquals(listOf(640, 480), listOf(producer.width, producer.height))
        assertSame(producer.surface, request.surface)
        assertTrue(producer.surface.isValid)
        // Cleanup invalidates the request, which clears its surface and runs its done callback;
        // after that the surface is no longer valid.
        producer.cleanUp()
        assertNull(request.surface)
        assertFalse(producer.surface.isValid)
        assertTrue(threads.containsAll(Thread.getAllStackTraces().keys))
    }

    @Test
    fun queuedImageIsKeptAndStrayImageClosed() {
        val queue = ImageQueue()
        val reader = DeviceReader()
        val image = DeviceImage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), 0)
        reader.image = image
        // Kind 9 counts the image and queues it.
        MultiCallback(queue, 9).onImageAvailable(reader)
        assertEquals(1, queue.queuedCount)
        assertSame(image, queue.images.single())
        val stray = DeviceImage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), 0)
        reader.image = stray
        // Kind 0 closes the image once, without queuing or counting it.
        MultiCallback(queue, 0).onImageAvailable(reader)
        assertEquals(1, stray.closes)
        assertEquals(1, queue.queuedCount)
    }

    @Test
    fun shutdownCompletesAfterEveryCameraIsReleased() {
        val releases = ArrayList<Runnable>()
        val registry = CameraRegistry()
        registry.cameras["0"] = DeviceCamera { releases.add(it) }
        registry.cameras["1"] = DeviceCamera { releases.add(it) }
        val holder = ShutdownHolder(context, registry, CameraUtils.directExecutor())
        val monitor = holder.orientationState.value
        // The state is seeded so that shutdown's reset can be seen.
        monitor.lastRotation = 1
        monitor.observers.add {}
        // Shutdown stops the worker, empties the cameras and the observers, and sets lastRotation
        // back to -1.
        val first = holder.shutdown()
        val deinit = registry.deinitFuture
        assertTrue(holder.worker.isShutdown && registry.cameras.isEmpty() && monitor.observers.isEmpty())
        assertEquals(-1, monitor.lastRotation)
        // A second shutdown while cameras are still releasing reuses the same deinit future.
        val second = holder.shutdown()
        assertSame(deinit, registry.deinitFuture)
        // Each captured callback finishes one camera's release; both futures complete only after
        // the last one, when deinitFuture is cleared.
        releases.removeAt(0).run()
        assertFalse(first.isDone || second.isDone)
        releases.removeAt(0).run()
        assertTrue(first.isDone && second.isDone)
        assertNull(registry.deinitFuture)

        // With no camera open, shutdown is done at once and the lazy orientation monitor is never
        // created.
        val idle = ShutdownHolder(context, CameraRegistry(), CameraUtils.directExecutor())
        assertTrue(idle.shutdown().isDone)
        assertFalse(idle.orientationState.isInitialized())
    }

    @Test
    fun futuresArePropagatedAndCompleted() {
        val handles = List(4) { SettableHandle() }
        // Kind 16 mirrors each handle's future: a value, an exception's cause and a cancellation
        // all pass through, but cancelling an output leaves its source alone.
        val outs = handles.map { CallbackToFutureAdapter.getFuture(MultiCallback(it.future, 16)) }
        handles[0].set("value")
        handles[1].completer.setException(IOException("lost"))
        handles[2].future.cancel(false)
        outs[3].cancel(false)
        assertEquals("value", outs[0].get())
        assertTrue((runCatching { outs[1].get() }.exceptionOrNull() as ExecutionException).cause is IOException)
        assertTrue(outs[2].isCancelled)
        assertFalse(handles[3].future.isCancelled)
        val source = SettableHandle()
        // With propagateCancel true, cancelling the outer future cancels the source too.
        CallbackToFutureAdapter.getFuture<Any?> { FuturePropagation.propagate(true, source.future, it, CameraUtils.directExecutor()) }.cancel(false)
        assertTrue(source.future.isCancelled)
        val output = OutputSurface()
        output.close()
        assertTrue(output.closeFuture.isDone)
    }
}
