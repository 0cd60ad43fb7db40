package plugin

/** Registry of plugin instances, by channel name. */
object PluginRegistry {
    @JvmField
    val instances = HashMap<String, Any>()
}

/** Receives the result of a plugin's task. */
interface ResultCallback {
    fun succeed()

    fun succeedWith(value: Any?)

    fun fail(e: Exception?)
}
