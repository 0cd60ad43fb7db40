package futures

import pending.FutureResult

/** Turns a value into a future of the next value. */
interface AsyncTransform {
    fun apply(o: Any?): FutureResult?
}
