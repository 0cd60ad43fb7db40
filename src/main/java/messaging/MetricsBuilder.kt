/*
 * Callers assign start, entries, summary and name, then build wraps their current values in a
 * MetricsReport.
 */
package messaging

import metrics.MetricsReport

/** Kind 21 builds a [MetricsReport]. */
class MetricsBuilder(
    @JvmField val kind: Int,
    @JvmField val flag: Boolean,
) {
    @JvmField var start: Long? = null
    @JvmField var entries: MutableList<Any> = ArrayList()
    @JvmField var summary: Any? = null
    @JvmField var name = ""

    fun build() = MetricsReport(start, entries, summary, name)
}
