/*
 * One class implements many callback interfaces from the task, future, camera, database and
 * method-channel libraries, and each call chooses its behaviour by branching on the integer kind
 * and casting target to the type that branch expects. A caller creates an instance with a target
 * and a kind and registers it with some API as a listener, resolver or factory, and that API calls
 * back later. The class keeps only these two immutable fields. Mutable state such as an event
 * store, scanner state or camera registry lives in the targets, and some branches lock that
 * target's own lock. A kind paired with the wrong target fails with a ClassCastException at the
 * cast.
 */
package app.scanner

import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import androidx.concurrent.futures.CallbackToFutureAdapter
import arch.SyncFunction
import barcode.FailureHandler
import barcode.Listener
import barcode.Reporter
import barcode.ScannerState
import callbacks.ReleaseCallback
import camera.CameraSupport
import camera.ImageAvailableFrame
import camera.ImageQueue
import camera.PreviewRequest
import camera.ShutdownHolder
import camera.SurfaceRequestListener
import cameracore.CameraRegistry
import cameracore.ImageReadyListener
import cameracore.ImageSource
import channel.ChannelCall
import channel.ChannelHandler
import channel.ChannelResult
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.common.InputImage
import com.rapidmart.rapidmart_seller.MainActivity
import construction.InstanceAllocator
import construction.InstanceFactory
import eventstore.EventDatabase
import eventstore.Filter
import eventstore.RowReader
import functions.Mapper
import futures.AsyncTransform
import futures.FuturePropagation
import futures.ImmediateFuture
import guard.ProgressListener
import io.flutter.view.TextureRegistry
import kotlin.jvm.internal.Ref
import lambdas.VoidAction
import messaging.FutureCompleter
import messaging.MetricsBuilder
import messaging.WakeLocks
import metrics.DropReason
import metrics.MetricsReport
import plugin.ResultCallback
import processing.OutputSurface
import processing.SettableHandle
import reflection.ReflectionText
import replies.ChannelReply
import scanoptions.DetectionSpeed
import surfaces.SurfaceCallback
import transport.Destination
import util.CameraUtils
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shared callback object; [kind] selects what each method does with [target].
 */
class MultiCallback(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : ProgressListener, OnCompleteListener<Any?>, CallbackToFutureAdapter.Resolver<Any?>, ImageReadyListener, Continuation<Any?, Any?>,
    InstanceFactory, AsyncTransform, SyncFunction, ChannelHandler, SurfaceRequestListener, OnSuccessListener<Any?>,
    OnFailureListener {

    /**
     * Builds the surface-providing instance with the surface producer as target and kind 25.
     * provideSurface casts the target to a surface producer whatever the kind is.
     */
    constructor(plugin: ScannerState, surfaceProducer: TextureRegistry.SurfaceProducer) : this(
        surfaceProducer,
        25
    )

    /**
     * Kind 0 reads dropped-event counts into a metrics report, kind 1 purges events older than the
     * configured maximum age, kind 2 clears dropped counts and stamps the upload time, and any
     * other kind schedules every selected destination. Each database branch runs in a transaction
     * that is marked successful only after all its steps complete, so endTransaction in the
     * finally block rolls back when an exception escapes. Only kinds 0 and 1 return a value. The
     * other branches fall through to return null.
     */
    override fun execute(): Any? {
        val t = target
        when (kind) {
            0 -> {
                val store = t as EventDatabase

                val builder = MetricsBuilder(21, false)

                builder.start = null
                builder.entries = ArrayList()
                builder.summary = null
                builder.name = ""
                val map = HashMap<Any, Any>()

                val database = store.openDatabase()
                database.beginTransaction()
                return try {
                    // withCursor hands the query's cursor to the row reader, which is given the
                    // store, the map and the builder. Its result is cast to a metrics report, so
                    // the reader must produce one or the cast throws and the transaction rolls
                    // back.
                    val report = EventDatabase.withCursor(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()
                        ),
                        RowReader(store, map, builder, 2)
                    ) as MetricsReport
                    // Marked successful inside try, before the report is returned, so a failed
                    // query or cast never commits.
                    database.setTransactionSuccessful()
                    report
                } finally {
                    database.endTransaction()
                }
            }
            1 -> {
                val store = t as EventDatabase
                // Example: with now at 100_000_000 ms and maxAgeMs at 86_400_000, the cutoff is
                // 13_600_000, and every event stamped earlier than that is counted and deleted.
                val cutoff = store.clock.now() - store.config.maxAgeMs
                val database = store.openDatabase()
                database.beginTransaction()
                return try {
                    // The same argument array feeds both the count query and the delete, so both
                    // use one cutoff even though the clock keeps moving.
                    val args = arrayOf(cutoff.toString())
                    database.rawQuery(
                        "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                        args
                    ).use { cursor ->
                        while (cursor.moveToNext()) {
                            val count = cursor.getInt(0)
                            val string = cursor.getString(1)
                            store.recordDropped(count, DropReason.MESSAGE_TOO_OLD, string)
                        }
                    }
                    // delete returns the number of removed rows, and that count becomes the value
                    // execute returns for this kind.
                    val delete = database.delete("events", "timestamp_ms < ?", args)
                    database.setTransactionSuccessful()
                    delete
                } finally {
                    database.endTransaction()
                }
            }
            2 -> {
                // Here the target is an owner object, and the event store is reached through its
                // store field.
                val store = (t as DatabaseOwner).store as EventDatabase
                val database = store.openDatabase()
                database.beginTransaction()
                try {
                    // Clearing the dropped counts and stamping the upload time share one
                    // transaction, so neither change commits without the other. The current time
                    // is concatenated into the SQL as a number.
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement(
                        "UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.now()
                    ).execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
            else -> {
                // Destinations come from the store's select with Filter(0). Each one is scheduled
                // with the same fixed arguments 1 and false.
                val sender = t as EventSender
                val iterable = (sender.store as EventDatabase).select(
                    Filter(0)
                )
                for (destination in iterable as Iterable<Destination>) {
                    sender.scheduler.schedule(destination, 1, false)
                }
            }
        }
        return null
    }

    /**
     * Delegates to the mapper and casts its result to a future. Null passes through, but a
     * non-future result fails the cast.
     */
    override fun apply(o: Any?): ListenableFuture<Any?>? = (target as Mapper).invoke(o) as ListenableFuture<Any?>?

    override fun createInstance(): Any? {
        val t = target
        when (kind) {
            17 -> {
                val constructor = t as Constructor<*>
                try {
                    return constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '${
                            ReflectionText.describe(
                                constructor
                            )
                        }' with no args",
                        e
                    )
                } catch (e: InvocationTargetException) {
                    // Wraps the cause, meaning the exception the constructor itself threw, so the
                    // stack trace shows the real failure instead of the reflection wrapper.
                    throw RuntimeException(
                        "Failed to invoke constructor '${
                            ReflectionText.describe(
                                constructor
                            )
                        }' with no args",
                        e.cause
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
            else -> {
                val cls = t as Class<*>
                try {
                    // Any exception from the allocator is wrapped together with the class name, so
                    // callers see which type could not be created.
                    return InstanceAllocator.shared.allocate(cls)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of $cls. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }
        }
    }

    override fun provideSurface(request: PreviewRequest) {
        // The callback is built from this request and registered on the producer before the
        // surface is fetched.
        val callback = SurfaceCallback(request, 24)
        val producer = target as TextureRegistry.SurfaceProducer

        producer.setCallback(callback)
        // The producer is sized to the requested resolution before its surface is taken, so the
        // surface supplied matches the request. It is released on the thread that ends the request.
        val size = request.resolution
        producer.setSize(size.width, size.height)
        val surface = producer.surface
        request.supplySurface(surface, CameraUtils.directExecutor(), ReleaseCallback(surface, 3))
    }

    /**
     * Kind 9 raises the queue's counter under its lock and then passes the reader on, so the count
     * already includes this image when the queue handles it. Any other kind has no pending request
     * and discards whatever image it acquires.
     */
    override fun onImageAvailable(reader: ImageSource) {
        when (kind) {
            9 -> {
                val queue = target as ImageQueue
                synchronized(queue.lock) { queue.queuedCount++ }
                queue.onImageReady(reader)
            }
            else -> {
                try {
                    // acquireLatestImage may return null when nothing is pending, and the debug
                    // line records which case occurred. A non-null image is closed after the
                    // warning so it is not left held.
                    val closeable: AutoCloseable? = reader.acquireLatestImage()
                    CameraSupport.debug("CaptureNode", "OnImageAvailableListener: mCurrentRequest ID = null, image.isNull = ${closeable == null}")
                    if (closeable != null) {
                        CameraUtils.checkMainThread()
                        CameraSupport.warn("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: $closeable")
                        closeable.close()
                    }
                } catch (illegalStateException: IllegalStateException) {
                    // ignored
                }
            }
        }
    }

    /**
     * Kind 8 forwards the frame to another instance held as target. Every other kind runs the scan
     * pipeline: take the current image, apply throttling, build an InputImage, start the scanner
     * task and attach its listeners. Each early exit closes the frame or calls
     * ScannerState.release. Once the task has started, the success, failure and cancel listeners
     * share the handled flag and the bitmap reference for that job.
     */
    fun processImage(frame: ImageAvailableFrame) {
        when (kind) {
            8 -> (target as MultiCallback).processImage(frame)
            else -> {
                val image = frame.source.currentImage()
                if (image == null) {
                    frame.close()
                } else {
                    val state = target as ScannerState
                    val speed = state.speed
                    val onError = state.onError
                    val normal = DetectionSpeed.NORMAL
                    // In NORMAL speed, accepting a frame sets throttled and posts a delayed action
                    // on the main looper after timeoutMs. Frames that arrive while throttled is
                    // still true are closed without scanning. Example: with timeoutMs 250, a frame
                    // at 0 ms is scanned and later frames are dropped while the flag stays set.
                    // Other speeds never set the flag here.
                    if (speed == normal && state.throttled) {
                        frame.close()
                    } else {
                        if (speed == normal) {
                            state.throttled = true
                            Handler(Looper.getMainLooper()).postDelayed(PendingAction(state, 28), state.timeoutMs)
                        }
                        // The reference lets every release path free the converted bitmap. The
                        // flag is shared by those paths.
                        val bitmapRef = Ref.ObjectRef<Any?>()
                        val handled = AtomicBoolean(false)
                        val inputImage: InputImage = try {
                            val invert = state.invertImage
                            val info = frame.info
                            // When inverting, the frame becomes a bitmap and convertBitmap
                            // produces a new one. The intermediate bitmap is recycled in finally
                            // whether or not conversion succeeds, and the InputImage is built from
                            // the converted bitmap with the frame's rotation.
                            if (invert) {
                                val bitmap = CameraUtils.toBitmap(frame)
                                try {
                                    bitmapRef.element = CameraSupport.convertBitmap(bitmap)
                                } finally {
                                    bitmap.recycle()
                                }
                                InputImage.fromBitmap(bitmapRef.element as Bitmap, info.rotation())
                            } else {
                                // Without inversion, the state's converter builds the InputImage
                                // straight from the current image and the rotation.
                                state.imageConverter.invoke(image, info.rotation()) as InputImage
                            }
                        } catch (e: Exception) {
                            // A conversion failure releases the frame and any bitmap, then reports
                            // the localized message, or the exception's text when there is none.
                            ScannerState.release(handled, bitmapRef, frame)
                            val localizedMessage = e.localizedMessage
                            onError.invoke(localizedMessage ?: e.toString())
                            return
                        }
                        val scanner = state.scanner
                        if (scanner == null) {
                            // With no scanner set, the frame is released quietly and no error is
                            // reported.
                            ScannerState.release(handled, bitmapRef, frame)
                            return
                        }
                        try {
                            val task = scanner.process(inputImage)
                            val listener = Listener(state, frame, inputImage, handled, bitmapRef)
                            // Kind 26 makes onSuccess route the scan result to the listener built
                            // from this frame's state.
                            task.addOnSuccessListener(MultiCallback(listener, 26))
                                .addOnFailureListener(FailureHandler(state, handled, bitmapRef, frame))
                                .addOnCanceledListener(RowReader(handled, bitmapRef, frame, 4))
                            return
                        } catch (e: Exception) {
                            // If process or listener registration throws synchronously, no
                            // listener will run, so the frame is released here.
                            ScannerState.release(handled, bitmapRef, frame)
                            val localizedMessage = e.localizedMessage
                            onError.invoke(localizedMessage ?: e.toString())
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * Kinds 4 and 5 report the task's outcome to a result callback, and kind 5 also passes on the
     * result value. Kind 13 completes the wake-lock intent and kind 14 sets a null result on the
     * completer's task source. Any other kind cancels the scheduled future without interrupting
     * it, since cancel(false) lets a running task finish.
     */
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            4 -> {
                if (task.isSuccessful) {
                    (target as ResultCallback).succeed()
                } else {
                    (target as ResultCallback).fail(task.exception)
                }
            }
            5 -> {
                if (task.isSuccessful) {
                    (target as ResultCallback).succeedWith(task.result)
                } else {
                    (target as ResultCallback).fail(task.exception)
                }
            }
            13 -> {
                WakeLocks.completeIntent(target as Intent)
            }
            14 -> {
                (target as FutureCompleter).taskSource.trySetResult(null)
            }
            else -> {
                (target as ScheduledFuture<*>).cancel(false)
            }
        }
    }

    /**
     * Reports the localized message, or the exception's text when there is none, to the reporter.
     */
    override fun onFailure(e: Exception) {
        (target as Reporter).invoke(e.localizedMessage ?: e.toString())
    }

    /**
     * Dispatches on the method name. Every handled name replies with success and returns. A null
     * or unrecognised name falls through to notImplemented. The channel argument defaults to
     * "order_alarm" when absent.
     */
    override fun onMethodCall(call: ChannelCall, result: ChannelResult) {
        val method = call.method
        if (method != null) {
            val activity = target as MainActivity

            when (method) {
                "openNotificationSettings" -> {
                    (result as ChannelReply).success(activity.openNotificationSettings())
                    return
                }
                "openChannelSettings" -> {
                    val channel = call.argument("channel") as String? ?: "order_alarm"
                    var opened = true
                    // Per-channel notification settings exist only from API 26. When
                    // launchSettings reports that the screen did not open, the app-wide
                    // notification settings are tried instead.
                    if (Build.VERSION.SDK_INT >= 26) {
                        val intent = Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                            .putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
                            .putExtra("android.provider.extra.CHANNEL_ID", channel)
                        if (!activity.launchSettings(intent)) {
                            opened = activity.openNotificationSettings()
                        }
                    } else {
                        opened = activity.openNotificationSettings()
                    }
                    (result as ChannelReply).success(opened)
                    return
                }
                "channelStatus" -> {
                    val channel = call.argument("channel") as String? ?: "order_alarm"
                    // Results: "blocked" if app notifications are off or the channel's importance
                    // is NONE; "muted" if importance is below HIGH or the channel has no sound;
                    // "ok" otherwise. The result stays "unknown" when the manager is missing or,
                    // on API 26 and above, the channel does not exist. Example: a channel at
                    // IMPORTANCE_DEFAULT with a sound reports "muted".
                    val notificationManager = activity.getSystemService("notification") as? NotificationManager

                    var status = "unknown"
                    if (notificationManager != null) {
                        if (notificationManager.areNotificationsEnabled()) {
                            if (Build.VERSION.SDK_INT >= 26) {
                                val notificationChannel = notificationManager.getNotificationChannel(channel)
                                if (notificationChannel != null) {
                                    status = if (notificationChannel.importance == NotificationManager.IMPORTANCE_NONE) {
                                        "blocked"
                                    } else if (notificationChannel.importance < NotificationManager.IMPORTANCE_HIGH || notificationChannel.sound == null) {
                                        "muted"
                                    } else {
                                        "ok"
                                    }
                                }
                            } else {
                                status = "ok"
                            }
                        } else {
                            status = "blocked"
                        }
                    }
                    (result as ChannelReply).success(status)
                    return
                }
                "canUseFullScreenIntent" -> {
                    // Before API 34 this always answers true. From 34 it asks the notification
                    // manager, and still answers true if no manager is available.
                    val canUse = if (Build.VERSION.SDK_INT < 34) {
                        true
                    } else {
                        (activity.getSystemService("notification") as? NotificationManager)?.canUseFullScreenIntent() ?: true
                    }
                    (result as ChannelReply).success(canUse)
                    return
                }
                "isIgnoringBatteryOptimizations" -> {
                    val powerManager = activity.getSystemService("power") as? PowerManager
                    // A missing power manager is treated as already exempt.
                    val ignoring = powerManager?.isIgnoringBatteryOptimizations(activity.packageName) ?: true
                    (result as ChannelReply).success(ignoring)
                    return
                }
                "requestIgnoreBatteryOptimizations" -> {
                    val powerManager = activity.getSystemService("power") as? PowerManager
                    // True if the app is already exempt, otherwise true if either the direct
                    // request screen or the general optimization list opens. So true can mean only
                    // that a screen was shown, not that the exemption was granted.
                    val ignoring = if (powerManager?.isIgnoringBatteryOptimizations(activity.packageName) ?: true) {
                        true
                    } else if (activity.launchSettings(Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + activity.packageName)))) {
                        true
                    } else if (activity.launchSettings(Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"))) {
                        true
                    } else {
                        false
                    }
                    (result as ChannelReply).success(ignoring)
                    return
                }
                "openFullScreenIntentSettings" -> {
                    // From API 34 this tries the full-screen-intent permission screen for this
                    // package, then falls back to notification settings if that screen does not
                    // open.
                    val opened = if (Build.VERSION.SDK_INT >= 34) {
                        activity.launchSettings(Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", Uri.parse("package:" + activity.packageName))) || activity.openNotificationSettings()
                    } else {
                        activity.openNotificationSettings()
                    }
                    (result as ChannelReply).success(opened)
                    return
                }
            }
        }
        (result as ChannelReply).notImplemented()
    }

    /**
     * Kind 26 hands the scan result to the listener. Other kinds pass it to the mapper and discard
     * the returned value.
     */
    override fun onSuccess(o: Any?) {
        when (kind) {
            26 -> (target as Listener).invoke(o)
            else -> (target as Mapper).invoke(o)
        }
    }

    /**
     * The action's return value is cast to Void, so anything other than null fails the cast.
     */
    override fun convert(o: Any?): Void? = (target as VoidAction).invoke(o) as Void?

    override fun then(task: Task<Any?>): Any {
        // getResult rethrows the task's IOException directly when it failed with one. A null
        // bundle is reported as SERVICE_NOT_AVAILABLE. Fields are checked in order:
        // registration_id, then unregistered, then error. An error of "RST" becomes
        // INSTANCE_ID_RESET and any other error text becomes the exception message. A bundle with
        // none of these fields is logged with a stack trace and also ends as
        // SERVICE_NOT_AVAILABLE.
        val bundle = task.getResult(IOException::class.java) as Bundle?
            ?: throw IOException("SERVICE_NOT_AVAILABLE")
        val string = bundle.getString("registration_id")
        if (string != null) {
            return string
        }
        val string2 = bundle.getString("unregistered")
        if (string2 != null) {
            return string2
        }
        val string3 = bundle.getString("error")

        if ("RST" == string3) {
            throw IOException("INSTANCE_ID_RESET")
        }
        if (string3 != null) {
            throw IOException(string3)
        }
        Log.w("FirebaseMessaging", "Unexpected response: $bundle", Throwable())
        throw IOException("SERVICE_NOT_AVAILABLE")
    }

    /**
     * Each branch stores or wires the completer, then returns a label that CallbackToFutureAdapter
     * uses to describe the future it creates. Kind 7 runs a shutdown, kinds 11, 19 and the default
     * store the completer on their target, and kind 16 links it to another future.
     */
    override fun attachCompleter(e: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when (kind) {
            7 -> {
                val holder = target as ShutdownHolder
                // The worker is shut down first. The orientation state is torn down only if it was
                // already initialized, so reading its value never creates it just to disable it.
                // Its lock guards the listener, the observer list and the rotation reset to -1.
                holder.worker.shutdown()
                if (holder.orientationState.isInitialized()) {
                    val value = holder.orientationState.value
                    synchronized(value.lock) {
                        value.listener.disable()
                        value.observers.clear()
                        value.lastRotation = -1
                    }
                }
                val registry = holder.cameraRegistry

                // With no cameras, this reuses the existing deinit future or an already-completed
                // null future. Otherwise the deinit future is created once. getFuture runs the
                // kind-11 resolver synchronously, and that resolver takes registry.lock again,
                // which works because synchronized is reentrant for the same thread. Cameras move
                // to the releasing set, each release gets a listener, and the map is cleared so a
                // later shutdown reuses this future.
                val d2 = synchronized(registry.lock) {
                    if (registry.cameras.isEmpty()) {
                        registry.deinitFuture ?: ImmediateFuture.NULL_FUTURE
                    } else {
                        var d1: ListenableFuture<Any?>? = registry.deinitFuture
                        if (d1 == null) {
                            d1 = CallbackToFutureAdapter.getFuture(MultiCallback(registry, 11))
                            registry.deinitFuture = d1
                        }
                        registry.releasing.addAll(registry.cameras.values)
                        for (camera in registry.cameras.values) {
                            camera.release().addListener(ResultSetter(14, registry, camera), CameraUtils.directExecutor())
                        }
                        registry.cameras.clear()
                        d1
                    }
                }

                // A ResultSetter built with kind 5, the holder and this completer is attached to
                // the deinit future and runs on the holder's executor once that future finishes.
                val setter = ResultSetter(5, holder, e)
                d2.addListener(setter, holder.executor)

                return "CameraX shutdownInternal"
            }
            11 -> {
                val registry = target as CameraRegistry
                synchronized(registry.lock) {
                    registry.deinitCompleter = e
                }
                return "CameraRepository-deinit"
            }
            16 -> {
                val executor = CameraUtils.directExecutor()
                val future = target as ListenableFuture<Any?>
                FuturePropagation.propagate(false, future, e, executor)
                // The label names the wrapped future, so debug output shows which future this one
                // mirrors.
                return "nonCancellationPropagating[$future]"
            }
            19 -> {
                val handle = target as SettableHandle
                // Storing the completer on the handle lets the handle complete the future later.
                // The label includes the handle's hash code to tell instances apart.
                handle.completer = e
                return "SettableFuture hashCode: " + handle.hashCode()
            }
            else -> {
                (target as OutputSurface).closeCompleter = e
                return "SurfaceOutputImpl close future complete"
            }
        }
    }
}
