package barcode

/** Receives an error message. */
fun interface Reporter {
    fun invoke(message: String)
}
