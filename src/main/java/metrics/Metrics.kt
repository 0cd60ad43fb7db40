package metrics

/** Why events were dropped, with the code stored for it. */
enum class DropReason(@JvmField val code: Int) {
    UNKNOWN(0),
    MESSAGE_TOO_OLD(1);

    companion object {
        @JvmStatic
        fun of(code: Int) = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}

/**
 * Dropped-event counts since [start]: [entries] pairs each log source with its (reason, count)
 * pairs.
 */
class MetricsReport(
    @JvmField val start: Long?,
    @JvmField val entries: List<Any>,
    @JvmField val summary: Any?,
    @JvmField val name: String,
)
