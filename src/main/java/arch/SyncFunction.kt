package arch

/** A function whose result is discarded. */
interface SyncFunction {
    fun convert(o: Any?): Void?
}
