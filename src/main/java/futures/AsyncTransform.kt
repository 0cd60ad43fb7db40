package futures

import com.google.common.util.concurrent.ListenableFuture

/** Turns a value into a future of the next value. */
interface AsyncTransform {
    fun apply(o: Any?): ListenableFuture<Any?>?
}
