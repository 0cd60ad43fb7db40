package messaging

import android.content.Intent
import android.os.PowerManager
import com.google.android.gms.tasks.TaskCompletionSource

/** Wake locks held for intents that were started as wakeful. */
object WakeLocks {
    /** The extra that marks a wakeful intent with the id of its lock in [locks]. */
    const val EXTRA_WAKE_LOCK_ID = "messaging.wakelockid"

    @JvmField
    val locks = HashMap<Int, PowerManager.WakeLock>()

    /** Releases the wake lock held for [intent], if it was started as wakeful. */
    @JvmStatic
    fun completeIntent(intent: Intent) {
        val id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0)
        if (id != 0) {
            synchronized(locks) { locks.remove(id) }?.release()
        }
    }
}

/** The task that completes when its work is done. */
class FutureCompleter {
    @JvmField val taskSource = TaskCompletionSource<Any?>()
}
