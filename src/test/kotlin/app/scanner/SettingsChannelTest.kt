/*
 * Checks the notification and battery answers that MainActivity's channel handler gives under
 * Robolectric. Each test launches the activity and shapes shadow state: channels, the notification
 * switch, resolvable intents and the power whitelist. It then sends calls through `call`, which
 * returns what the Reply recorded.
 */
package app.scanner

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.PowerManager
import channel.ChannelCall
import channel.ChannelHandler
import com.rapidmart.rapidmart_seller.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import plugin.PluginRegistry

@RunWith(RobolectricTestRunner::class)
class SettingsChannelTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val notifications = activity.getSystemService(NotificationManager::class.java)!!

    /**
     * The channel name always goes into the arguments map, as null when omitted.
     */
    private fun call(method: String?, channel: String? = null): Any? {
        val reply = Reply()
        (PluginRegistry.instances[MainActivity.CHANNEL] as ChannelHandler)
            .onMethodCall(ChannelCall(method, mapOf("channel" to channel)), reply)
        return reply.answer
    }

    @Test
    fun channelStatusFollowsTheChannelAndTheAppSetting() {
        notifications.createNotificationChannel(NotificationChannel("order_alarm", "a", NotificationManager.IMPORTANCE_HIGH))
        notifications.createNotificationChannel(NotificationChannel("silent", "s", NotificationManager.IMPORTANCE_HIGH).apply { setSound(null, null) })
        notifications.createNotificationChannel(NotificationChannel("low", "l", NotificationManager.IMPORTANCE_LOW))
        notifications.createNotificationChannel(NotificationChannel("off", "o", NotificationManager.IMPORTANCE_NONE))
        // High importance with sound is ok, while high importance without sound and low importance
        // are both muted. IMPORTANCE_NONE is blocked, and a name with no channel answers unknown.
        assertEquals(
            listOf("ok", "muted", "muted", "blocked", "unknown"),
            listOf(null, "silent", "low", "off", "missing").map { call("channelStatus", it) }
        )
        // With the app's notifications turned off, a status that was ok turns blocked, so the
        // app-wide switch outranks the channel.
        shadowOf(notifications).setNotificationsEnabled(false)
        assertEquals("blocked", call("channelStatus"))
        assertEquals(notifications.canUseFullScreenIntent(), call("canUseFullScreenIntent"))
        assertEquals("com.rapidmart.rapidmart_seller", activity.packageName)
    }

    @Test
    fun settingsLaunchesFallBackToNotificationSettings() {
        // With activity checks on, starting an intent that nothing resolves fails, and these calls
        // answer false.
        shadowOf(activity.application).checkActivities(true)
        assertEquals(false, call("openChannelSettings", "order_alarm"))
        assertEquals(false, call("requestIgnoreBatteryOptimizations"))
        val settings = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "settings"; name = "Settings" } }
        // Only the app notification settings screen resolves, so each of the three methods ends on
        // it with the package as an extra, and answers true.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent("android.settings.APP_NOTIFICATION_SETTINGS"), settings)
        for (method in listOf("openChannelSettings", "openFullScreenIntentSettings", "openNotificationSettings")) {
            assertEquals(true, call(method))
            val started = shadowOf(activity).nextStartedActivity
            assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started.action)
            assertEquals(activity.packageName, started.getStringExtra("android.provider.extra.APP_PACKAGE"))
        }
    }

    @Test
    fun batteryOptimizationsAreReportedAndRequested() {
        assertEquals(false, call("isIgnoringBatteryOptimizations"))
        // While not yet ignoring optimizations, the request opens the system prompt and answers
        // true.
        assertEquals(true, call("requestIgnoreBatteryOptimizations"))
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", shadowOf(activity).nextStartedActivity.action)
        shadowOf(activity.getSystemService(PowerManager::class.java)!!).setIgnoringBatteryOptimizations(activity.packageName, true)
        assertEquals(true, call("isIgnoringBatteryOptimizations"))
        // Once ignoring, the request still answers true but starts no activity.
        assertEquals(true, call("requestIgnoreBatteryOptimizations"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun unknownAndNullMethodsAreNotImplemented() {
        // Unknown and null method names both reach notImplemented rather than leaving the Reply's
        // default answer.
        assertEquals("not implemented", call("frobnicate"))
        assertEquals("not implemented", call(null))
    }
}
