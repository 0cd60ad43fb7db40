package app.scanner

import channel.ChannelCall
import channel.ChannelHandler
import com.rapidmart.rapidmart_seller.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import plugin.PluginRegistry
import replies.ChannelReply

/** Records the answer to one channel call, as the Flutter side receives it. */
class Reply : ChannelReply {
    var answer: Any? = "no answer"

    override fun success(value: Any?) {
        answer = value
    }

    override fun notImplemented() {
        answer = "not implemented"
    }
}

/** Starts MainActivity and sends each call in the `calls` property to its channel, as README says. */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("started ${activity.packageName}")
        val handler = PluginRegistry.instances[MainActivity.CHANNEL] as ChannelHandler
        for (call in System.getProperty("calls", "").split(' ').filter { it.isNotEmpty() }) {
            val parts = call.split(':')
            val reply = Reply()
            handler.onMethodCall(ChannelCall(parts[0], mapOf("channel" to parts.getOrNull(1))), reply)
            println("$call -> ${reply.answer}")
        }
    }
}
