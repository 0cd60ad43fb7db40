package transport

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock

/** Where events are uploaded to. */
data class Destination(@JvmField val name: String)

/** Schedules upload attempts through the AlarmManager, one alarm per destination. */
class UploadScheduler(@JvmField val context: Context) {
    /**
     * Schedules upload attempt [attempt] for [destination], later for each further attempt. Without
     * [force], a destination already scheduled is left alone.
     */
    fun schedule(destination: Destination, attempt: Int, force: Boolean) {
        val intent = Intent("transport.UPLOAD").setPackage(context.packageName)
            .setData(Uri.fromParts("transport", destination.name, null))
            .putExtra("attempt", attempt)
        val flags = PendingIntent.FLAG_IMMUTABLE
        if (!force && PendingIntent.getBroadcast(context, 0, intent, flags or PendingIntent.FLAG_NO_CREATE) != null) {
            return
        }
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarms.set(
            AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + 30_000L * attempt,
            PendingIntent.getBroadcast(context, 0, intent, flags or PendingIntent.FLAG_UPDATE_CURRENT)
        )
    }
}
