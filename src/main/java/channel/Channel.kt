package channel

/** A call from the Flutter side: [method] and its named arguments. */
class ChannelCall(
    @JvmField val method: String?,
    @JvmField val arguments: Map<String, Any?>?,
) {
    fun argument(key: String): Any? = arguments?.get(key)
}

/** Where the answer to a call goes. */
interface ChannelResult

/** Answers the calls of one channel. */
interface ChannelHandler {
    fun onMethodCall(call: ChannelCall, result: ChannelResult)
}
