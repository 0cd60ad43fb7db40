package replies

import channel.ChannelResult

/** A channel result that can be answered with a value or as not implemented. */
interface ChannelReply : ChannelResult {
    fun success(value: Any?)

    fun notImplemented()
}
