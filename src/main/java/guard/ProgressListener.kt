package guard

/** One step of work that runs when asked and returns its result. */
interface ProgressListener {
    fun execute(): Any?
}
